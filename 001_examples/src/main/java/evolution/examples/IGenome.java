package evolution.examples;

public interface IGenome extends Cloneable {
	/**
	 * Redeclared to return IGenome without a checked exception.
	 */
	IGenome clone();
	/**
	 * @return the round trip length of the path
	 */
	double roundTrip();
	void mutate(int strength);
	void exchange(IGenome partner, int start, int end);
	void repair();
	int [] getPath();
	int getLength();
}

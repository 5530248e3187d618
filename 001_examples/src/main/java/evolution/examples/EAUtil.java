package evolution.examples;

import java.util.ArrayList;
import java.util.Random;

/**
 * The fixed seed makes every run repeat the same random sequence. RandomIndices and Roulette are
 * inner classes, so each needs an enclosing EAUtil instance.
 */
public class EAUtil {
	
	/** Common Random Generator **/
	public static Random rnd = new Random(5000);

	/**
	 * Class RandomIndices generates a list of integers 0...size-1 and
	 * returns them in a shuffled, uniform random order. This is useful 
	 * for producing random index permutations.
	 */
	public class RandomIndices {

		/** This list initially contains all indices 0...size-1 where
		 *  size is the initial argument of this class' constructor.
		 *  The method <code>next()</code> removes an integer from this
		 *  list, so that after several calls to <code>next()</code>
		 *  the list will be emptied and <code>size</code> integers
		 *  will have been returned in a random order. 
		 */
		private ArrayList<Integer> pickList;
		
		/** The constructor sets all indices from 0 to size - 1 into
		 *  one bucket.
		 */
		RandomIndices(int size) {
			pickList = new ArrayList<Integer>(size);
			for (int i = 0; i < size; i++) {
				pickList.add(i, i);
			}
		}
		
		/** Returns the next random index and removes it from the
		 *  pickList.
		 */
		public int next() {
			// nextInt throws on an empty list, so call this only while left() is positive.
			// remove(int) returns the removed element, not a boolean.
			return pickList.remove(rnd.nextInt(pickList.size()));
		}
		
		/** Returns the number of indices left in the pikkList.
		 */
		public int left() {
			return pickList.size();
		}
	}

	/**
	 * Places distribution.length evenly spaced points on the wheel. E.g. {0.2, 0.5, 0.3} gives
	 * wheel {0.2, 0.7, 1.0}; pointer 0.1 with step 1/3 hits 0.1, 0.43 and 0.77, i.e. indices 0, 1
	 * and 2.
	 */
	public class Roulette {
		
		/** The RouletteWheel. wheel[0] == distribution[0] is its probability 
			and wheel[i] - wheel[i-1] is the probability of indexing i.
		 */
		private double[] wheel;
		
		/** The pointer marks a point on the roulette wheel. It will be initialized
		 *  to a value >= 0 but < 1.0/distribution.length.
		 */
		public double pointer;
		
		/** The distance between two points on the roulette wheel where the pointer
		 * 	can rest. It will be 1 / distribution.length
		 */
		public double step;
		
		Roulette(double[] distribution){
			// initialize wheel:
			wheel = new double[distribution.length];
			// An empty distribution throws here.
			wheel[0] = distribution[0];
			for (int i = 1; i < distribution.length; i ++)
				wheel[i] = wheel[i-1] + distribution[i];
			// initialize pointer and step:
			pointer = rnd.nextDouble() / distribution.length;
			// note: rnd.nextDouble() returns a number >= 0 and < 1!
			step = 1.0 / distribution.length;
		}
		
		/** Helper method that returns the index of the bucket into which
		 *  a point r on the roulette wheel (0 <= r < 1) falls.
		 */
		private int select(double r){
			assert r < 1.0;
			int i = 0, k = wheel.length - 1, m = 0;
			while (i < k) {
				m = (i+k) / 2;
				// An r equal to a boundary falls into the lower bucket. An r above the last
				// cumulative sum still returns the last index.
				if (r > wheel[m])
					i = m + 1;
				else
					k = m;
			}
			return i;
		}
		
		/** Returns a single randomly picked index whose probability
		 *  is beeing proportionally to its fittness (as by the 
		 *  distribution that was handed to the constructor
		 */
		public int pick() {
			double r = rnd.nextDouble();	
			return select(r);
		}
		
		/** Returns true, if the pointer has not yet reached its final
		 *  position. 
		 */
		public boolean hasNext() {
			if (pointer < 1.0) return true;
			return false;
		}
		
		/** Returns the next index and steps the pointer to the next position.
		 *  hasNext() be true before next() is called, otherwise an AssertError
		 *  will be thrown.
		 */
		public int next() {
			assert hasNext();
			int m = select(pointer);
			// After distribution.length calls the pointer reaches 1.0, up to rounding of the
			// repeated sum.
			pointer = pointer + step;
			return m;
		}
	}
}

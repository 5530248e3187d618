package evolution.examples;

import org.eclipse.swt.graphics.GC;

/**
 * The tree entry "Über dieses Programm": shows the program information as its description.
 * There is nothing to simulate, so it is finished from the start.
 * @see ISimulation
 */
public class About implements ISimulation {

	/** Stays empty: nothing is ever logged. */
	private StringBuffer log = new StringBuffer();

	public String getDescription() {
		return "Beispielsimulationen zu evolutionären Algorithmen\n\n" +
				"von Max Mustermann (www.autor.example)\n\n" +
				"Copyright (c) 2008  Max Mustermann\n" +
				"unter der: GNU Public License V3\n(http://www.gnu.de/documents/gpl-3.0.de.html)\n\n" +
				"Quellcode: www.autor.example/german/computers.html#evoldemo\n\n" +
				"Diese Beispielsimulationen beziehen sich auf den Beitrag:\n" +
				"\"Neuheit in evolutionären Algorithmen\" von Max Mustermann in:\n" +
				"\"Philosophie des Neuen\" (hrsg. von Erika Musterfrau),\n" + 
				"Wissenschaftliche Buchgesellschaft Darmstadt, 2008.\n\n";
	}

	public void reset() {}

	public void step() {}

	/** Always true, so the simulation thread never calls step(). */
	public boolean finished() {return true;}

	public void terminate() {}

	/** Clears the drawing area. */
	public void drawState(GC gc) {
		gc.fillRectangle(gc.getClipping());
	}

	public StringBuffer accessLog() {
		return log;
	}

	/** No monitors. */
	public String[] queryMonitors() {
		return new String[0];
	}

	public double readMonitor(String monitor) {
		assert(false); // unknown monitor
		return 0;
	}
}

package evolution.examples;

import org.eclipse.swt.graphics.GC;

public abstract interface ISimulation {
	
	abstract String getDescription();
		
	abstract void reset();
	
	abstract void step();
	
	abstract boolean finished();
	
	abstract void terminate();	
	
	abstract void drawState(GC gc);
	
	/**
	 * The display appends from a stored offset, so the log may only grow between resets.
	 */
	abstract StringBuffer accessLog();
	
	abstract String [] queryMonitors();
	
	abstract double readMonitor(String item);
}

/*
 * Contract for a stepwise simulation that is reset, stepped until finished, then drawn, logged and
 * monitored.
 */
package evolution.examples;

import org.eclipse.swt.graphics.GC;

public interface ISimulation {
	
	String getDescription();
		
	void reset();
	
	void step();
	
	boolean finished();
	
	void terminate();	
	
	void drawState(GC gc);
	
	StringBuffer accessLog();
	
	String [] queryMonitors();
	
	/**
	 * Called with each name that queryMonitors() returned, once after every step.
	 */
	double readMonitor(String item);
}

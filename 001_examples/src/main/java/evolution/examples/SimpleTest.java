package evolution.examples;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Trivial simulation for testing purposes. Simply counts on each simulation step.
 * @see ISimulation
 *
 */
public class SimpleTest implements ISimulation 
	{
		
		// Whenever a simulation is used by the application to provide additional information (messages), this data has to be
		// stored in a class variable. It is queried by the View using the method accessLog(). 
		private StringBuffer log = new StringBuffer();		
		
		
		// Where to start or to stop the counting.
		private int startC, stopC;
		
		// A trivial counter is used as the "current state" that has to be drawn in the View by calling drawState().
		// The value of this counter has to be stored in a class variable.
		private int counter;
		
		
		/**
		 * If startCounter is not below stopCounter, finished() is true at once and step() must not
		 * be called.
		 */
		public SimpleTest(int startCounter, int stopCounter)
			{
				startC = startCounter;
				stopC = stopCounter;
				counter = startC;
			}
		
	
		/*
		 * Creates some text describing the simulation. It is shown by the user interface if the user selects "About" in
		 * the Help menu.
		 */
		public String getDescription() {
			// Shows the start and stop values given to the constructor.
			return "Just a simple test of the framework: " +
					"The test simulation slowly counts from " + startC + " to " + stopC + " .";
		}

		
		/*
		 * Variables have to be initialised when "Reset" button in pressed in the View; especially the counter has to be set
		 * back to its "initial" value (the lowest counter value).
		 */
		public void reset() {
			
			// "start" is, well ... the start value of the counting
			counter = startC; // initial counter state
			
			// The next lines are just for clearing the log.
			// Usually it is empty already, but anyway, you can never be too caution.
			int l = log.length();
			// Deleting only when non-empty; delete(0, 0) would do nothing either way.
			if (l>0) log.delete(0, l);
		}

		/*
		 * Performs one single step. A "step" is just "counter=counter+1" here which is repeated over
		 * and over (steppwise) by the controller until it reaches the final state (the maximum value).
		 * 
		 * You might have noticed the call to the method "Thread.sleep". This method stops execution for some miliseconds
		 * to make the counting process a bit more "lifelike".
		 */
		public void step() 
			{
				// Make sure, no one tries to call step(), when the simulation has already finished.
				assert( counter < stopC ); 
				
				// With assertions enabled, calling step() after the end fails above instead of
				// counting past stopC.
				counter++;
				
				// Comment out sleep() and observe what happens when you enable this simulation
				// ("MainScreen" menu | "Simulation Selection" submenu).
				try {Thread.sleep(200);} catch(InterruptedException e) {log.append("\nInterruptedExcpetion caught!\n");}
				
				// Each step adds one number followed by a space, so the log reads as a row of
				// counts.
				log.append(counter+" ");
			}

		/*
		 * The Controller queries this method after every step() to check whether the simulation has finished.
		 */
		public boolean finished()
			{
				// finished ?
				if (counter >= stopC)  return true;
				else return false;
			} 
		
		
		/*
		 * Called after the Controller has "finished()" returned "true".
		 */
		public void terminate() 
			{
				// Nothing to clean up here.
			}		

		
		
		/*
		 * The View requests this method to draw some visualisation of the current simulation state.
		 * Obviously, it is called by the View instance only.
		 */
		public void drawState(GC gc)
			{
				// This is just the string (message) to draw
				String output = "Counter: " + counter;
				
				// Now we have to determine how much space (in pixel units) this string will need.
				// This can only be done by the GC (graphics context) itself.
				Point extent = gc.stringExtent(output);
				
				// The method getClipping returns a rectangle object, that describes the GC drawing space
				Rectangle r = gc.getClipping(); 
				
				// I draw the string in the center of this drawing area and thus I want to know its center..
				
				// This clears the drawing space ...
				gc.fillRectangle(r);
				
				// ... and this draws the string (take care of the JavaDoc here as it refers to the drawString method of GC!).
				gc.drawString(output, r.x + (r.width - extent.x)/2 , r.y + (r.height - extent.y)/2 );

			}	

		
		/*
		 * Each class implementing the ISimulation interface has to provide a StringBuffer for logging instance
		 * informations.
		 * In this simple example, this log is filled whenever counter is incremented in the step() method.
		 */
		public StringBuffer accessLog()
			{
				// The live buffer is returned; reset() empties it in place, so a caller keeping
				// this reference still sees later entries.
				return log;
			}

		
		/*
		 * If the simulation may be monitored (over time using a graph plot), this method returns the monitor labels
		 * that can be used at "readMonitor"
		 */
		public String [] queryMonitors() {
			// A new array on each call, so a caller may change it freely.
			return new String [] {"monitor"};
		}
		
		/* Method for reading simulation data.
		 * 
		 * See description of queryMonitors.
		 */
		public double readMonitor(String monitor) { 
			// == compares references; it holds for the literal from queryMonitors because equal
			// string literals share one instance, but not for an equal string built at run time.
			assert (monitor == "monitor");
			return counter;
		}
		
	}

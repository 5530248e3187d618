package evolution.examples;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

//! Main class of the demo programme.

public final class EvolutionaryAlgorithms {
	
	
	/** Draws a visualization onto a GC object. Objects of this type
	 *  are used as arguments to the method <code>saveGraphics(...)</code> 
	 */
	private interface Painter {
		void draw(GC gc);
	}

	///////////////////////////////////////////////////////////////////
	//////  S T A T E   of   E X A M P L E  ///////////////////////
	///////////////////////////////////////////////////////////////////
	 
	/** State of the example or simulation: finished and waiting simulations can
	 *  be reset, waiting sinmulatios can be started and 
	 *  running simulations can be stopped.
	 */
	enum STATE {WAITING, RUNNING, FINISHED}
	
	///////////////////////////////////////////////////////////////////
	/////////// S I M U L A T I O N   T H R E A D //////////////
	///////////////////////////////////////////////////////////////////
	
	static class SimulationThread extends Thread {
		
		/**
		 * -1 counts down away from 0, so the loop ends only on halt or finish. It would wrap round
		 * only after about 2^32 steps. A positive value stops after that many steps.
		 */
		private int steps;
		
		/**
		 * Constructs a new SimulationThread
		 * @param steps The number of steps to simulate, or -1 for unlimited simulation.
		 */
		public SimulationThread(int steps) {
			this.steps = steps;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run() 
		{
			// The loop compares the shared field with this thread. halt(), or a newer thread in
			// the field, therefore ends this loop after the current step.
			final Thread thisThread = Thread.currentThread();

			// while simulating, the screen is redrawn at most about every half second.
			Runnable redrawTask =
					new Runnable() {
						// The task may run after the window has closed, so it checks disposal
						// first.
						public void run() {
							if (!shell.isDisposed())
								displayState();
						}
					};
					
			while (simulation == thisThread && !example.finished() && steps != 0) 	{
				example.step();
				// update monitors
				for (String m : example.queryMonitors()) 
					monitor.addValue(m, example.readMonitor(m));
				// Only the running simulation thread increments this. reset() zeroes it only while
				// no thread runs.
				stepCounter += 1;
				// asyncExec call the redrawTask Task.
				if (!redrawPending && System.currentTimeMillis() - displayTimeStamp > 500){
					redrawPending = true;
					display.asyncExec(redrawTask);
				}
				steps --; //count down until thread is stopped
			}
			// Clearing the field makes getState() report WAITING or FINISHED.
			simulation = null;

			// This final redraw is not throttled, so the last steps are always shown.
			display.asyncExec(redrawTask);
					
			// A finished example can only be reset; otherwise start, step and reset are
			// re-enabled. The stop button is left as stop() or step() set it.
			if (example.finished()) {
				display.asyncExec(
						new Runnable() {
							public void run() {
						   		if (!shell.isDisposed()) {
									startButton.setEnabled(false);
									stopButton.setEnabled(false);
									stepButton.setEnabled(false);
									resetButton.setEnabled(true);
						   		}
							}
						});
			}
			
			else {
				display.asyncExec(
						new Runnable() {
							public void run() {
								if (!shell.isDisposed()) {
									startButton.setEnabled(true);
									stepButton.setEnabled(true);
									resetButton.setEnabled(true);
								}
							}
					});
			}
		}
		
		/**
		 * Blocks the caller until the loop ends its current step; called from the simulation
		 * thread itself it would wait forever. An interrupted wait is ignored.
		 */
		public void halt(){
			// Let the simulation thread die...
			simulation = null;
			try {join();} catch (InterruptedException e){}
		}
	}
				
	///////////////////////////////////////////////////////////////////
	//////  V A R I A B L E N  and   C O N S T A N T E N  ///////////////////////
	///////////////////////////////////////////////////////////////////
	
	/** When invoked in batch mode, this constant determines the number of 
	    simulation steps that will be executed for each case: 
	    10 ^ this value */
	private static int BATCH_MODE_SIMULATION_DEPTH = 5;
	
	/** This map contains all available examples.
	 */
	private static HashMap<String, ISimulation> exampleDictionary = new HashMap<String, ISimulation>();
	/** Example currently selected.
	 */
	private static ISimulation example = null;
	
	/**
	 *  stores the node -> treeItems associations
	 */
	private static HashMap<String, TreeItem> nodes = new HashMap<String, TreeItem>();

	/**
	 * TreeViewer to select examples.
	 */
	private static Tree exampleTree;

	/**
	 *  TreeItem currently selected.
	 */
	private static TreeItem selectedItem;

	/**
	 * Buttons to start, stop, step and reset the simulation.
	 */
	static Button startButton, stopButton, stepButton, resetButton;

	/**  Text area displaying help text to the example currently selected.
	 */
	private static Text helpText;

	/**  Text area that displays log output.
	 */
	private static Text logText;

	/**  Window.
	 */
	private static Display display;

	/**  Window.
	 */
	static Shell shell;

	/**  Dialog asking for confirmation. */
	private static MessageBox queryDialog;

	/**  Canvas of the output window. Its paint listener draws the example's state.
	 */
	private static Canvas outputArea;

	/**  Canvas of the monitor window. Its paint listener draws the monitor.
	 */
	private static Canvas monitorArea;
	
	/** Monitor */
	private static Monitor monitor = null;
	
	/** Simulation  */
	private static volatile SimulationThread simulation = null;
	
	/**  Flag that determines whether output will in- or exhibited. */
	private static volatile boolean inhibitOutput = false; 

	/**  Indicates whether a redraw event is already queued. */
	private static volatile boolean redrawPending = false;

	/**  Counting simulation steps during simulation */ 
	private static volatile long stepCounter;

	/**  Last simulation step, for which its output has been drawn */
	private static volatile long stepDisplay;
	
	/** Index of last line of the log file that has been output */
	private static volatile int logIndex = 0;

	/** A time stamp indicating the time of the last display of the simulation state*/
	private static volatile long displayTimeStamp;

	///////////////////////////////////////////////////////////////////
	//////  P R I V A T E   M E T H O D S  ///////////////////////
	///////////////////////////////////////////////////////////////////

	/** This method adds an example to <def>exampleDictionary</def> and to 
     *  <def>exampleTree</def>. These are added in the following form to
     *  the tree:
     *  <ul>
     *     <li>"name"
     *       <ul>
     *         <li>"variant"</li>
     *       </ul>
     *     </li>
     *  </ul>
     */
	private static void addExample(ISimulation example, String name, 
			String variant)
	{
		TreeItem node;
		if (nodes.containsKey(name))
			node = nodes.get(name);
		else {
			node = new TreeItem(exampleTree, 0);
			node.setText(name);
			node.setData(name);
			nodes.put(name,node);
		}
		TreeItem item = new TreeItem(node, 0);
		item.setText(variant);
		String key = name + "." + variant;
		item.setData(key);	
		
		exampleDictionary.put(key, example);
	}
	
	/**
	 * Returns the current STATE of the application.
	 * @return The current STATE of the application.
	 */
	private static STATE getState() {
		// A selected example is required. A non-null simulation means a thread is running.
		assert example != null;
		if (simulation == null )
			if (example.finished()) return STATE.FINISHED;
			else 					return STATE.WAITING;
		else
			return STATE.RUNNING;
	}

	/**
	 * Leads the output right to the screen.
	 */
	static void displayState(){
		// This returns before redrawPending is cleared. After one inhibited redraw, the simulation
		// thread queues no throttled redraws until displayState() completes again.
		if (inhibitOutput) return;
		// The state is redrawn only if steps were made since the last draw. redraw() asks for
		// paint events, in which the paint listeners draw.
		if (stepCounter > stepDisplay && !outputArea.isDisposed()) {
			outputArea.redraw();
			stepDisplay = stepCounter;
		} 
		if (!monitorArea.isDisposed())
			monitorArea.redraw();
		// Appends only the log text added since the last call. E.g. log length 120 with logIndex
		// 100 appends 20 characters and sets logIndex to 120. If the log is shorter than logIndex,
		// substring throws.
		String s = example.accessLog().substring(logIndex);
		int l = s.length();
		if (l > 0 && !logText.isDisposed()) {
			logText.append(s);
			logIndex += l;
		}
		redrawPending = false;
		displayTimeStamp = System.currentTimeMillis();
	}
	
	/**
	 * Starts the simulation.
	 * 
	 * <preconditions>
	 *    <ul><li> Simulation must be at rest when calling this method
	 *                 (state()==WAITING) </li>
	 *    </ul>
	 * </preconditions>
	 * 
	 * <postconditions>
	 * 	  <ul><li> simulation runs until it is stopped or finished </li>
	 *        <li> start, step and reset buttons are inactive </li>	  
	 *    </ul>
	 * </postconditions>
	 */
	private static void start() {
		// Buttons are disabled before the thread starts, so a second click cannot start another
		// thread.
		assert getState() == STATE.WAITING;
		startButton.setEnabled(false);
		stepButton.setEnabled(false);
		resetButton.setEnabled(false);
		simulation = new SimulationThread(-1);
		simulation.start();
		stopButton.setEnabled(true);
	}

	/**
	 * Call to stop the simulation.
	 * 
	 * <preconditions>
	 * 	  <ul><li>state() == STATE.RUNNING</li>
	 *    </ul>
	 * </preconditions>
	 * 
	 * <postconditions>
	 *    <ul><li>state() == STATE.WAITING</li>
	 *    </ul>
	 * </postconditions>
	 */
	private static void stop(){
		// Does nothing unless a thread is running; halt() waits for it to end. The thread is read
		// once before the check, because it clears the field itself when it ends.
		final SimulationThread running = simulation;
		if (getState() == STATE.RUNNING) {
			stopButton.setEnabled(false);
			running.halt();
		}
	}
	
	/**
	 * Interrupts the simulation, i. e. stops the simulation and puts it into a
	 * state of destruction.
	 */
	private static void interrupt() {
		// Output is inhibited first, so redraws still queued by the halted thread draw nothing.
		// The example is terminated only after its thread has ended.
		inhibitOutput = true;
		stop();
		example.terminate();
	}

	/**
	 * Starts the simulation in "step" mode, it stops immediately after the
	 *  first step.
	 * 
	 * <preconditions>
	 *    <ul><li> Simulation must be at rest when calling this method
	 *                 (state() == STATE. WAITING)</li>
	 *    </ul>
	 * </preconditions>
	 * 
	 * <postconditions>
	 * 	  <ul><li> state() either == STATE.FINISHED or STATE.WAITING 
	 * 	            (then: simulation has made one step) </li>	  
	 *    </ul>
	 * </postconditions>
	 */
	private static void step() {
		assert getState() == STATE.WAITING;
		startButton.setEnabled(false);
		stepButton.setEnabled(false);
		resetButton.setEnabled(false);
		// One step only. The stop button stays disabled because the thread ends by itself.
		simulation = new SimulationThread(1);
		simulation.start();
	}

	/**
	 * 	Reset simulation. Sets a newly selected samples into a condition in which
	 *  it is ready to start.
	 * 
	 * <preconditions>
	 *    <ul><li> Simulation must not be running when calling this method
	 *                 (state() != STATE.RUNNING) </li>
	 *    </ul>
	 * </preconditions>
	 */
	private static void reset() {
		assert getState() != STATE.RUNNING;
		// The log view is cleared before displayState(), so the whole new log is appended from
		// offset 0. With both counters zero, displayState() skips redrawing the state, hence the
		// explicit redraw() afterwards. The reset button keeps its current state.
		example.reset(); 
		inhibitOutput = false; 
		stepCounter = 0; 
		stepDisplay = 0;
		logIndex = 0; 
		logText.setText(""); 
		displayState();
		outputArea.redraw();
		// Buttons for Start, Stop, Step initialisieren.
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
		stepButton.setEnabled(true);
	}
	
	/**
	 * Makes a graphic context for one paint event of the canvas; the caller disposes it.
	 * Not the event's GC: that one is clipped to the exposed part, which
	 * <code>drawState(...)</code> and <code>Monitor.redraw(...)</code> take as their whole area.
	 */
	private static GC paintGC(Canvas canvas, int lineWidth) {
		GC gc = new GC(canvas);
		gc.setAdvanced(false);
	    if (gc.getAdvanced())
	    	gc.setAntialias(SWT.ON);
		gc.setLineWidth(lineWidth);
		return gc;
	}

	/**
	 * @param painter a Painter that draws the picture onto the GC, e.g. as in
	 *  	<code>example.drawState(...)</code> or <code>monitor.redraw(...)</code>
	 * @param filename file name of the bmp picture.
	 */
	private static void saveGraphics(String filename, Painter painter) {
		// Snapshots are always 1600 by 1200 pixels, whatever the canvas size.
		Image image = new Image(display, new Rectangle(0, 0, 1600, 1200));
		final GC imageGC = new GC(image);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[1];
		painter.draw(imageGC);
		loader.data[0] = image.getImageData();
		// The case-insensitive check avoids doubling an existing extension.
		if (!filename.toLowerCase().endsWith(".bmp"))
			filename += ".bmp";
		loader.save(filename, SWT.IMAGE_BMP);
		imageGC.dispose();
		image.dispose();		
	} 
	
	/** Saves a snapshot of the current graphic state of the example.
	 *  The following data is stored:
	 *  <ul>
	 *    <li>the output</li>
	 *    <li>the monitor</li>
	 *    <li>protocol</li>
	 *    <li>description</li>
	 *  </ul>
	 *  Data will be stored in a file in the following path:<br>
	 *  directory/heading/name/qualifier/
	 * @param directory the output directory
	 * @param qualifier a qualifier to distinct several possible outputs of the same example.
	 */
	private static void saveReport(String directory, String qualifier) throws IOException {
		// A disposed selection saves nothing and raises no error.
		if (selectedItem.isDisposed()) return;
		// Expects a leaf item; its parent's text becomes the first directory level.
		File dir = new File(directory, selectedItem.getParentItem().getText());
		dir = new File(dir, selectedItem.getText());
		dir = new File(dir, qualifier);
		if (!dir.exists()) dir.mkdirs();
		else if (!dir.isDirectory())
			throw new IOException("Cannot create directory " + dir.getPath() +
					", because a file with that name already exists.");

		System.out.println("Saving report: " + dir.getPath());

		// Draw the example state
		saveGraphics(new File(dir, "output").getPath(), 
			new Painter() {
				public void draw(GC gc) {
					example.drawState(gc);
				}
			});

		// Draw the monitor
		saveGraphics(new File(dir, "monitor").getPath(),
				new Painter() {
					public void draw(GC gc) {
						monitor.redraw(gc);
					}
				});
		
		monitorArea.redraw(); // restaure the monitor's scale on screen

		// write the protocol
		FileWriter fw = new FileWriter(new File(dir, "log.txt"));
		fw.write(example.accessLog().toString());
		fw.close();							// close file
		
		// write the description
		fw = new FileWriter(new File(dir, "description.txt"));
		fw.write(example.getDescription());
		fw.close();							// close file
	}
		
	/**
	 * This contains a second main-loop to run the programme in batch mode.
	 * To invoke batch mode call <code>$ java program.name -batch outputdir</code>
	 * @param examples array of the names of the examples
	 * @param outputPath directory in which all data shall be stored 
	 * @throws IOException 
	*/
	private static void batchMode(String[] examples, String outputPath) throws IOException {
		for (String e : examples) {		
			// select example
			boolean breakFlag = false;
		    for (TreeItem node : exampleTree.getItems()) {
		    	for (TreeItem item : node.getItems())
		    		if (item.getData() == e) {
		    			selectedItem = item;
		    			breakFlag = true;
		    			break;
		    		}
		    	if (breakFlag) break;
		    }
		    if (breakFlag)
		    	exampleTree.setSelection(selectedItem);
		    else {
		    	System.out.println("Example " + e + " not found in example tree!")	;
		    	continue;
		    }
			example = exampleDictionary.get(e);
			// establish example
			helpText.setText(example.getDescription());
			monitor = new Monitor(example.queryMonitors());
			// reset() clears inhibitOutput, so output must be suppressed again afterwards.
			reset();
			// suppress all output
			inhibitOutput = true;
			// enter main loop
			int oldTarget = 0, target = 0;
			// Targets are cumulative powers of ten. Runs of 1, 9, 90, 900 and so on make stage_k
			// report after 10^k total steps, up to 10^5 by default or 10^3 with -test. An example
			// that finishes earlier is reported at its final state.
			for (int k = 0; k <= BATCH_MODE_SIMULATION_DEPTH; k++) {	
				oldTarget = target;
				target = (int) Math.pow(10, k);
				// start the simulation
				simulation = new SimulationThread(target - oldTarget);
				// The thread clears simulation when done. Events are pumped meanwhile so its
				// queued asyncExec tasks can run.
				simulation.start();
				// wait for the simulation to finish
				while (simulation != null && !shell.isDisposed()){
					while (display.readAndDispatch());
					try {Thread.sleep(50);}catch (InterruptedException ee){}
				}
			    if (shell.isDisposed()) {
			    	// Closing the window mid-batch stops the thread and abandons the remaining
			    	// examples.
			    	simulation.halt();
			    	return;
			    }
				// save report
				saveReport(outputPath, "stage_" + k);
			}
			// do cleanup
			example.terminate();
		}
	}
	
	
	/////////////////////////////////////////////////////////////////
	////////////  M A I N    -    M E T H O D    //////////////////////////
	/////////////////////////////////////////////////////////////////

	public static void main (String [] args)
	{
		// initialize window
		display = new Display();
		shell = new Shell(display);
		shell.setText("Neuheit in Evolutionären Algorithmen - Beispielsimulation");
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);

		// initialize Exampletree
		exampleTree = 
			new Tree(sash, SWT.BORDER);

		// initialize Tabs for Output, Monitor and Protocol
		Composite showPane = 
			new Composite(sash, SWT.BORDER);
	
		// initialize the Help text window
		helpText = 
			new Text(sash, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
		// Disposed at program end, after the display.
		final Color yellow = new Color(display, 255, 255, 128); 
		helpText.setBackground(yellow);
		helpText.setText(new About().getDescription());
		// Width ratio of tree, output pane and help text.
		sash.setWeights(new int [] {1, 3, 1});

		// initialize Tabs for Output, Monitor and Protocol
		TabFolder outputTabs = 
			new TabFolder(showPane, SWT.TOP);

		// initialize canvas for output
		TabItem canvasItem = 
			new TabItem(outputTabs, SWT.NONE);
		canvasItem.setText("Output");
		outputArea = 
			new Canvas(outputTabs, SWT.BORDER);

		canvasItem.setControl(outputArea);

		// initialize canvas for monitor
		TabItem monitorItem = 
			new TabItem(outputTabs, SWT.NONE);
		monitorItem.setText("Monitor");
		monitorArea = 
			new Canvas(outputTabs, SWT.BORDER);

		// initialize canvas for text
		monitorItem.setControl(monitorArea);
		TabItem textItem = 
			new TabItem(outputTabs, SWT.NONE);
		textItem.setText("Log");
		logText = 
			new Text(outputTabs, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		textItem.setControl(logText);

		// initialize area for buttons 
		Composite buttonRow = 
			new Composite(showPane, SWT.NONE);

		// initialize buttons
		startButton = 
			new Button(buttonRow, SWT.PUSH);
		startButton.setText("Start->");
		startButton.setEnabled(false);
		stopButton = 
			new Button(buttonRow, SWT.PUSH);
		stopButton.setText("Stop.");
		stopButton.setEnabled(false);
		stepButton = 
			new Button(buttonRow, SWT.PUSH);
		stepButton.setText("Step *");
		stepButton.setEnabled(false);
		resetButton = 
			new Button(buttonRow, SWT.PUSH);
		resetButton.setText("Reset!");
		resetButton.setEnabled(false);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.justify = true;
		buttonRow.setLayout(rl);

		// Formatting
		// Output field is sized so as to occupy all of the free space
		outputTabs.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Button row is sized so as to occopy no more than the necessary space
		buttonRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		showPane.setLayout(new GridLayout(1, true));

		// Any answer but YES keeps the current example.
		queryDialog = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL);
		queryDialog.setText("Stop running simulation?");
		queryDialog.setMessage("Another simulation is still running!\n" +
							   "Do you want to cancel the running simulation\n" +
							   "and start another simulation instead?");

		// fill exampletree with bunches of stuff...
		addExample(new TSP(TSPData.QUICK_TEST), "Simulation", "Kleiner Test");
		addExample(new TSP(TSPData.SEP_CLUSTERS), "Simulation", "Einfach, m. Häufungen");
		addExample(new TSP(TSPData.SEP_RANDOM), "Simulation", "Einfach, zufällig");
		addExample(new TSP(TSPData.SU_CLUSTERS), "Simulation", "Restgenom, m. Häufungen");
		addExample(new TSP(TSPData.SU_RANDOM), "Simulation", "Restgenom, zufällig");
		addExample(new TSP(TSPData.BEU_CLUSTERS), "Simulation", "Boltzmann, m. Häufungen");
		addExample(new TSP(TSPData.BEU_RANDOM), "Simulation", "Boltzmann, zufällig");
		addExample(new TSP(TSPData.FEW_MUTATIONS_C), "Simulation", "Wenig Mutation, m. Häufungen");
		addExample(new TSP(TSPData.FEW_MUTATIONS_R), "Simulation", "Wenig Mutation, zufällig");
		addExample(new TSP(TSPData.REFINED_CLUSTERS), "Simulation", "Verfeinert, m. Häufungen");
		addExample(new TSP(TSPData.REFINED_RANDOM), "Simulation", "Verferinert, zufällig");
		addExample(new SimpleTest(0, 20), "Simulation", "Zähler-Test");
		addExample(new About(), "Über dieses Programm", "Programm Information");


		//////////////////////////////////////
		//////   SELECT MAIN-LOOP     ////////
		//////////////////////////////////////
		// standard or batch-mode?

		Set<String> batch = null;
		String path = "";
		for (String arg : args) {
			// Options match case-insensitively and by substring. keySet() is a live view, so
			// removing names also drops them from exampleDictionary. Iterating over an array copy
			// avoids concurrent modification. Batch mode skips names containing "test".
			if (arg.toLowerCase().contains("-batch")) {
				for (String e : (batch = exampleDictionary.keySet()).
												toArray(new String[batch.size()]))
					if (e.toLowerCase().contains("test"))
						batch.remove(e);
			}
			else if (arg.toLowerCase().contains("-test")) {
				// -test keeps only names containing "test" and lowers the depth to 10^3 steps.
				// Given together with -batch, the two filters leave nothing to run.
				for (String e : (batch = exampleDictionary.keySet()).
												toArray(new String[batch.size()]))
					if (!e.toLowerCase().contains("test"))
						batch.remove(e);
				EvolutionaryAlgorithms.BATCH_MODE_SIMULATION_DEPTH = 3;
			}
			else if (path == "")
				System.out.println("Output path is " + (path = arg));					
			else
				System.out.println("Unreckognized option: " + arg + " !");
		}


		///////////////////////////////////////
		////                              
		////   S E T T I N G   C A L L B A C K 
		////        F U N C T I O N S          
		////                              
		///////////////////////////////////////
		
		// paintListener for output- und monitorArea
		// Width 0 draws the thinnest lines the platform supports.
		outputArea.addPaintListener(
				new PaintListener() {public void paintControl(PaintEvent e) {
					if (example != null) {
						GC gc = paintGC(outputArea, 0);
						example.drawState(gc);
						gc.dispose();}}});

		monitorArea.addPaintListener(
				new PaintListener() {public void paintControl(PaintEvent e) {
					if (monitor != null) {
						GC gc = paintGC(monitorArea, 2);
						monitor.redraw(gc);
						gc.dispose();}}});

		// Callback-functions of buttons (only in interactive mode!)
		if (batch == null) {
			// callback function of the exampleTree
			exampleTree.addSelectionListener(new SelectionAdapter() {
				 public void widgetSelected(SelectionEvent e) {
							 TreeItem item = (TreeItem) e.item;
							 // Top-level nodes have no parent item and are ignored.
							 TreeItem parent = item.getParentItem();
							 // only leaves can be selected:
							 if (parent != null){
								 // Confirmation is asked only once the current example has taken
								 // steps.
								 if (example != null && stepCounter > 0) {
									 if (queryDialog.open() != (SWT.YES)){
										 // Restores the previous selection in the tree.
										 exampleTree.setSelection(selectedItem);
										 return;
									 }
									 // Halts and terminates the current example before switching.
									 interrupt();
								 }
								 selectedItem = item;
								 example = exampleDictionary.get(item.getData());
								 helpText.setText(example.getDescription());
								 monitor = new Monitor(example.queryMonitors());
								 reset();
							 }
				 			}
			});
			
			startButton.addSelectionListener(
				 new SelectionAdapter() { 
					 public void widgetSelected(SelectionEvent e) {
						 start();
					 }
				 });
		
			stopButton.addSelectionListener(
					new SelectionAdapter() { 
						public void widgetSelected(SelectionEvent e) {
							stop();
						}
					});
		
			stepButton.addSelectionListener(
						new SelectionAdapter() { 
							public void widgetSelected(SelectionEvent e) {
								step();
							}
						});
		
			resetButton.addSelectionListener(
				 new SelectionAdapter() { 
					 public void widgetSelected(SelectionEvent e) {
						 reset();
					 }
				 });
		}

		//////////////////////////////////////
		////   O P E N    M A I N   W I N D O W 
		//////////////////////////////////////

		shell.setLayout(new FillLayout());
		shell.open();

		//////////////////////////////////////
		////   E N T E R   M A I N   L O O P  
		//////////////////////////////////////

		if (batch == null) {// INTERACTIVE MODE
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch ()) display.sleep ();
			}
			// Closing the window while running stops the thread before the display is disposed.
			if (simulation != null) simulation.halt();
		}
		else { // BATCH MODE
			try {batchMode(batch.toArray(new String[batch.size()]), path); }
			catch (IOException e) {
				// An IOException ends the whole batch, not just the current example.
				System.out.println("Execption " + e.toString() + " caught!");
		  	}
		}
				
		//////////////////////////////////////
		////   C L O S E   P R O G R A M M  
		//////////////////////////////////////

		display.dispose();
		yellow.dispose();		
	} 
}

package evolution.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The interactive jobs through main(), as a user clicks them. main() runs once per JVM, so all
 * of them share one window; each test picks its example itself.
 */
public class WindowTest {

	static Display display;
	static Tree tree;
	static Text helpText, logText;
	static String startHelp;
	static boolean picked = false;

	@BeforeClass
	public static void openWindow() throws Exception {
		Thread ui = new Thread(() -> EvolutionaryAlgorithms.main(new String[0]));
		ui.setDaemon(true);
		ui.start();
		while (EvolutionaryAlgorithms.shell == null) Thread.sleep(50);
		display = EvolutionaryAlgorithms.shell.getDisplay();
		// runs once main's event loop dispatches, i.e. after shell.open()
		ui(() -> {
			SashForm sash = (SashForm) EvolutionaryAlgorithms.shell.getChildren()[0];
			for (Control c : sash.getChildren()) {
				if (c instanceof Tree) tree = (Tree) c;
				else if (c instanceof Text) helpText = (Text) c;
				else if (c instanceof Composite && ((Composite) c).getChildren()[0] instanceof TabFolder)
					logText = (Text) ((TabFolder) ((Composite) c).getChildren()[0]).getItem(2).getControl();
			}
			startHelp = helpText.getText();
			return null;
		});
	}

	@AfterClass
	public static void closeWindow() {
		display.syncExec(() -> EvolutionaryAlgorithms.shell.dispose());
	}

	static <T> T ui(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		display.syncExec(() -> {
			try {result.set(task.call());} catch (Exception e) {throw new RuntimeException(e);}
		});
		return result.get();
	}

	static void click(Button b) {
		ui(() -> {b.notifyListeners(SWT.Selection, new Event()); return null;});
	}

	static String log() {return ui(() -> logText.getText());}

	/** The enabled buttons, in the order Start, Stop, Step, Reset, as e.g. "S--R". */
	static String buttons() {
		return ui(() -> (EvolutionaryAlgorithms.startButton.getEnabled() ? "S" : "-")
				+ (EvolutionaryAlgorithms.stopButton.getEnabled() ? "S" : "-")
				+ (EvolutionaryAlgorithms.stepButton.getEnabled() ? "S" : "-")
				+ (EvolutionaryAlgorithms.resetButton.getEnabled() ? "R" : "-"));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++) Thread.sleep(50);
	}

	/** Waits until the simulation thread has ended and re-enabled Reset. */
	static void waitForRest() throws Exception {
		waitFor(() -> buttons().endsWith("R"));
	}

	/** Picks an example in the tree, after stopping and resetting the one before, so no dialog asks. */
	static void pick(String variant) throws Exception {
		if (picked) {
			if (buttons().charAt(1) == 'S') click(EvolutionaryAlgorithms.stopButton);
			waitForRest();
			click(EvolutionaryAlgorithms.resetButton);
		}
		picked = true;
		ui(() -> {select(variant); return null;});
	}

	/** Selects an example in the tree as a click does. */
	static void select(String variant) {
		for (TreeItem node : tree.getItems())
			for (TreeItem item : node.getItems())
				if (item.getText().equals(variant)) {
					tree.setSelection(item);
					Event e = new Event();
					e.item = item;
					tree.notifyListeners(SWT.Selection, e);
				}
	}

	@Test
	public void windowOpensWithTheExampleTree() {
		assertTrue(ui(() -> EvolutionaryAlgorithms.shell.isVisible()));
		assertEquals(new About().getDescription(), startHelp);
		assertEquals("Simulation", ui(() -> tree.getItem(0).getText()));
		assertEquals(12, (int) ui(() -> tree.getItem(0).getItemCount()));
		assertEquals("Über dieses Programm", ui(() -> tree.getItem(1).getText()));
	}

	@Test
	public void aboutShowsTheProgramInformation() throws Exception {
		pick("Programm Information");
		assertEquals(new About().getDescription(), ui(() -> helpText.getText()));
		assertEquals("", log());
	}

	@Test
	public void pickingAnExampleResetsIt() throws Exception {
		pick("Kleiner Test");
		assertEquals(new TSP(TSPData.QUICK_TEST).getDescription(), ui(() -> helpText.getText()));
		assertEquals("", log());
		assertEquals("S-SR", buttons());
	}

	@Test
	public void stepMakesOneGeneration() throws Exception {
		pick("Kleiner Test");
		click(EvolutionaryAlgorithms.stepButton);
		waitForRest();
		assertTrue(log().matches("Generation: 1   Best: \\d+   Worst: \\d+\n"));
		assertEquals("S-SR", buttons());
	}

	@Test
	public void startRunsUntilStop() throws Exception {
		pick("Kleiner Test");
		click(EvolutionaryAlgorithms.startButton);
		assertEquals("-S--", buttons());
		waitFor(() -> log().contains("Generation: 20 "));
		click(EvolutionaryAlgorithms.stopButton);
		waitForRest();
		assertEquals("S-SR", buttons());
		String log = log();
		assertTrue(log, log.startsWith("Generation: 1 "));
		assertTrue(log, log.contains("\nGeneration: 9 "));
		assertTrue(log, log.contains("\nGeneration: 10 "));
		assertFalse(log, log.contains("Generation: 11 "));
		Thread.sleep(700);
		assertEquals(log, log());
	}

	@Test
	public void resetGoesBackToGenerationZero() throws Exception {
		pick("Kleiner Test");
		click(EvolutionaryAlgorithms.stepButton);
		waitForRest();
		click(EvolutionaryAlgorithms.resetButton);
		assertEquals("", log());
		assertEquals("S-SR", buttons());
		click(EvolutionaryAlgorithms.stepButton);
		waitForRest();
		assertTrue(log().startsWith("Generation: 1 "));
	}

	@Test
	public void switchingAfterStepsAsksFirst() throws Exception {
		pick("Kleiner Test");
		click(EvolutionaryAlgorithms.startButton);
		waitFor(() -> !log().isEmpty());
		// Escape cancels: the previous selection comes back and the run goes on
		answer(() -> {
			post(SWT.KeyDown, SWT.ESC, 0, 0);
			post(SWT.KeyUp, SWT.ESC, 0, 0);
		});
		waitFor(() -> ui(() -> tree.getSelection()[0].getText()).equals("Kleiner Test"));
		String log = log();
		waitFor(() -> !log().equals(log));
		assertEquals("-S--", buttons());
		// Yes, the right-hand button below the dialog's centre, halts the run and switches
		answer(() -> {
			Rectangle r = EvolutionaryAlgorithms.shell.getBounds();
			post(SWT.MouseMove, 0, r.x + r.width / 2 + 121, r.y + r.height / 2 + 55);
			post(SWT.MouseDown, 1, 0, 0);
			post(SWT.MouseUp, 1, 0, 0);
		});
		waitFor(() -> buttons().equals("S-SR"));
		assertEquals("Zähler-Test", ui(() -> tree.getSelection()[0].getText()));
		assertEquals(new SimpleTest(0, 20).getDescription(), ui(() -> helpText.getText()));
		assertEquals("", log());
	}

	/**
	 * Picks "Zähler-Test" and answers the dialog that asks first. The dialog is modal; the
	 * display's thread runs queued tasks while it is open, so the answer is queued after it.
	 */
	static void answer(Runnable input) throws InterruptedException {
		display.asyncExec(() -> select("Zähler-Test"));
		Thread.sleep(1000);
		display.asyncExec(() -> {
			Rectangle r = EvolutionaryAlgorithms.shell.getBounds();
			post(SWT.MouseMove, 0, r.x + r.width / 2, r.y + r.height / 2);
			input.run();
		});
	}

	/** Posts a key (code as character and key code) or mouse event (code as button) to the system. */
	static void post(int type, int code, int x, int y) {
		Event e = new Event();
		e.type = type;
		e.character = (char) code;
		e.keyCode = code;
		e.button = code;
		e.x = x;
		e.y = y;
		display.post(e);
	}

	@Test
	public void counterCountsToItsStopValue() throws Exception {
		pick("Zähler-Test");
		assertEquals(new SimpleTest(0, 20).getDescription(), ui(() -> helpText.getText()));
		click(EvolutionaryAlgorithms.startButton);
		waitForRest();
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 ", log());
		assertEquals("---R", buttons());
		click(EvolutionaryAlgorithms.resetButton);
		assertEquals("", log());
		assertEquals("S-SR", buttons());
	}
}

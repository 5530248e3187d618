/*
 * Runs main() in its test mode into a temporary folder and checks the report tree that it writes.
 * The tree holds a single folder "Simulation" with two examples, and each example has stages 0 to
 * 3. Each stage holds two images 1600 pixels wide and a log that is not empty. The first stage of
 * each example also holds its description. The logs show how far each example has run at each
 * stage.
 */
package evolution.examples;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.graphics.ImageData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Test mode through main(): reports of the examples with "test" in their names. */
public class BatchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void testModeReportsEveryStage() throws Exception {
		File dir = tmp.getRoot();
		// The checks below run as soon as main returns, so every report must be written by then.
		EvolutionaryAlgorithms.main(new String[] {"-test", dir.getPath()});

		assertArrayEquals(new String[] {"Simulation"}, dir.list());
		// The folders are named after the entries in the example tree, umlaut included.
		File tsp = new File(dir, "Simulation/Kleiner Test"), counter = new File(dir, "Simulation/Zähler-Test");
		assertEquals(2, new File(dir, "Simulation").list().length);
		for (File example : new File[] {tsp, counter})
			for (int k = 0; k <= 3; k++) {
				File stage = new File(example, "stage_" + k);
				for (String name : new String[] {"output.bmp", "monitor.bmp"})
					assertEquals(1600, new ImageData(new File(stage, name).getPath()).width);
				assertTrue(new File(stage, "log.txt").length() > 0);
			}
		// The description file holds exactly the text of a fresh TSP on the same data.
		assertEquals(new TSP(TSPData.QUICK_TEST).getDescription(), read(new File(tsp, "stage_0/description.txt")));
		assertTrue(read(new File(tsp, "stage_0/log.txt")).matches("Generation: 1   Best: \\d+   Worst: \\d+\n"));
		String log = read(new File(tsp, "stage_3/log.txt"));
		// One line for each of generations 1 to 9, 10 to 90 and 100 to 900, and one for 1000: 28
		// lines, so stage 3 ends after generation 1000.
		assertEquals(9 + 9 + 9 + 1, log.split("\n").length);
		assertTrue(log.endsWith("\n") && log.contains("\nGeneration: 1000 "));

		assertEquals(new SimpleTest(0, 20).getDescription(), read(new File(counter, "stage_0/description.txt")));
		// The counter has counted once at stage 0, to 10 at stage 1 and to its stop value 20 at
		// stage 3.
		assertEquals("1 ", read(new File(counter, "stage_0/log.txt")));
		assertEquals("1 2 3 4 5 6 7 8 9 10 ", read(new File(counter, "stage_1/log.txt")));
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 ", read(new File(counter, "stage_3/log.txt")));
	}
}

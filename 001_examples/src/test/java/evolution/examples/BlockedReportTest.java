/*
 * Feeds main() an unknown option and a plain file where a stage folder must go, then checks what
 * it prints and what it leaves on disk. Standard output is redirected into a buffer for the call
 * and restored afterwards. The batch reports both problems and stops at the blocked stage.
 */
package evolution.examples;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mistakes that main() checks for: an unknown option, a report folder blocked by a file. */
public class BlockedReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aBlockedStageEndsTheBatch() throws Exception {
		File example = new File(tmp.getRoot(), "Simulation/Kleiner Test");
		File blocked = new File(example, "stage_1");
		example.mkdirs();
		// A file named like the stage_1 folder makes creating that folder fail.
		assertTrue(blocked.createNewFile());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main prints its complaints on standard output, so the stream is swapped for a UTF-8
		// buffer and put back in finally, even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// The third argument "extra" is not an option, yet the run goes on.
			EvolutionaryAlgorithms.main(new String[] {"-test", tmp.getRoot().getPath(), "extra"});
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		// The expected text matches main's spelling letter for letter.
		assertTrue(printed, printed.contains("Unreckognized option: extra !"));
		assertTrue(printed, printed.contains("Execption java.io.IOException: Cannot create directory "
				+ blocked.getPath() + ", because a file with that name already exists. caught!"));
		// Stage 0 is written before the failure, the blocking file stays, and no later stage of
		// this example is started.
		assertTrue(new File(example, "stage_0/log.txt").isFile());
		assertTrue(blocked.isFile());
		assertFalse(new File(example, "stage_2").exists());
	}
}

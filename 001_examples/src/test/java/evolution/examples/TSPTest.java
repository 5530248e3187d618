/*
 * Runs each configuration of the example tree for 100 generations and checks the invariants of
 * every step. A TSP must be reset before step(), again after terminate(). Its log keeps only
 * chosen generations, and reset clears the log and the counter.
 */
package evolution.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TSPTest {

	/** The configurations in the program's example tree. */
	static final TSPData[] TREE = {TSPData.QUICK_TEST, TSPData.SEP_CLUSTERS, TSPData.SEP_RANDOM,
			TSPData.SU_CLUSTERS, TSPData.SU_RANDOM, TSPData.BEU_CLUSTERS, TSPData.BEU_RANDOM,
			TSPData.FEW_MUTATIONS_C, TSPData.FEW_MUTATIONS_R, TSPData.REFINED_CLUSTERS, TSPData.REFINED_RANDOM};

	@Test
	public void everyConfigurationShortensItsTour() {
		for (TSPData data : TREE) {
			TSP tsp = new TSP(data);
			tsp.reset();
			// The pointgenome flag chooses the genome class of the population.
			assertTrue(data.name(), data.pointgenome == tsp.population[0] instanceof PointGenome);
			tsp.step();
			// Both start from the best tour after generation 1.
			double first = tsp.bestPerformance, last = first;
			for (int generation = 2; generation <= 100; generation++) {
				tsp.step();
				assertEquals(generation, tsp.generationCounter);
				// the elite's best tour never gets longer
				assertTrue(data.name(), !data.elite || tsp.bestPerformance <= last);
				last = tsp.bestPerformance;
				double sum = 0;
				for (double f : tsp.fitness) {
					assertTrue(data.name(), f >= 0);
					sum += f;
				}
				// Fitness values are never negative and add up to 1.
				assertEquals(data.name(), 1.0, sum, 1e-9);
				assertTrue(tsp.bestPerformance <= tsp.worstPerformance);
			}
			// After 100 generations the best tour must be shorter than after the first.
			assertTrue(data.name() + ": " + first + " -> " + last, last < first);
		}
	}

	@Test
	public void logKeepsGenerationsOneToNineThenRoundNumbers() {
		TSP tsp = new TSP(TSPData.QUICK_TEST);
		tsp.reset();
		for (int i = 0; i < 300; i++) tsp.step();
		String[] lines = tsp.accessLog().toString().split("\n");
		// Generations 1 to 9 are logged, then only round numbers: 10 to 90, 100, 200 and 300.
		long[] logged = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300};
		assertEquals(logged.length, lines.length);
		for (int i = 0; i < logged.length; i++)
			assertTrue(lines[i], lines[i].matches("Generation: " + logged[i] + "   Best: \\d+   Worst: \\d+"));
		tsp.reset();
		assertEquals(0, tsp.accessLog().length());
		assertEquals(0, tsp.generationCounter);
	}

	@Test
	public void stepNeedsAReset() {
		TSP tsp = new TSP(TSPData.QUICK_TEST);
		// Runs twice: once on a new TSP, once after terminate(); each time step() fails until
		// reset() is called.
		for (int i = 0; i < 2; i++) {
			try {
				tsp.step();
				fail();
			} catch (Error e) {
				assertEquals("Simulation not initialized. Call reset() first!", e.getMessage());
			}
			tsp.reset();
			tsp.step();
			tsp.terminate();
		}
		try {
			// Passes only if readMonitor rejects this name with an AssertionError.
			tsp.readMonitor(new String("best performance"));
			fail();
		} catch (AssertionError e) {
			// an unknown monitor name
		}
	}
}

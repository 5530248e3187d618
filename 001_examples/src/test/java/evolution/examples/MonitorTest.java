/*
 * Checks that Monitor thins its stored samples on a logarithmic scale, and how its axes grow. Only
 * the graph that values are added to grows. The y-range widens to take in stored values and flags
 * a rescale. A sample that is thinned out changes neither.
 */
package evolution.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MonitorTest {

	@Test
	public void samplesAreThinnedLogarithmically() {
		Monitor monitor = new Monitor(new String[] {"best", "worst"});
		// Every added sample is counted in n, though only some are stored in vl.
		for (int n = 1; n <= 1000; n++) monitor.addValue("best", 0.5);
		Monitor.Graph graph = monitor.values.get("best");
		assertEquals(1000, graph.n);
		// about 70 values for the first 100 samples, 240 for the first 1000
		assertEquals(monitor.index(1000) + 1, graph.vl.size());
		assertTrue(graph.vl.size() > 230 && graph.vl.size() < 250);
		// the sample axis doubles until it holds every sample
		assertEquals(1280, monitor.maxX);
		assertEquals(0, monitor.values.get("worst").vl.size());
		for (int i : new int[] {0, 69, 239})
			assertEquals(i, monitor.index(monitor.invIndex(i) + 1), 1);
	}

	@Test
	public void rangeGrowsWithStoredValues() {
		Monitor monitor = new Monitor(new String[] {"best"});
		monitor.addValue("best", 0.5);
		// 0.5 lies inside the initial range of 0 to 1, which stays as it is.
		assertEquals(0, monitor.minY, 0);
		assertEquals(1, monitor.maxY, 0);
		// The flag is cleared by hand so the next check shows that addValue set it.
		monitor.rescale = false;
		monitor.addValue("best", 25.0);
		assertEquals(25.0, monitor.maxY, 0);
		assertTrue(monitor.rescale);
		monitor.rescale = false;
		monitor.addValue("best", -3.0);
		assertEquals(-3.0, monitor.minY, 0);
		assertTrue(monitor.rescale);
		// sample 202 is thinned out and leaves the range alone
		for (int n = 4; n <= 201; n++) monitor.addValue("best", 1.0);
		monitor.rescale = false;
		monitor.addValue("best", 99.0);
		// After 202 samples 111 values are stored, and 99 is not among them.
		assertEquals(111, monitor.values.get("best").vl.size());
		assertEquals(25.0, monitor.maxY, 0);
		assertFalse(monitor.rescale);
	}
}

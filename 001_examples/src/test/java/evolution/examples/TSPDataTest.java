/*
 * Checks the flag sets of some configurations, the conversion of the mutation rate to a rate per
 * gene, and that every configuration's points lie in the unit square.
 */
package evolution.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TSPDataTest {

	static String options(TSPData d) {
		// One letter for each option set, in a fixed order, so a whole flag set compares as one
		// string.
		return (d.trimming ? "t" : "") + (d.boltzmann ? "b" : "") + (d.steepening ? "s" : "")
				+ (d.elite ? "e" : "") + (d.universal ? "u" : "") + (d.pointgenome ? "P" : "");
	}

	@Test
	public void flagsSetTheirOptions() {
		assertEquals("t", options(TSPData.QUICK_TEST));
		assertEquals("", options(TSPData.SIMPLE_RANDOM));
		assertEquals("beu", options(TSPData.BEU_CLUSTERS));
		assertEquals("tseuP", options(TSPData.FEW_MUTATIONS_R));
		assertEquals("beuP", options(TSPData.BEUP_RANDOM));
		// the given mutation rate is per genome, the stored one per gene
		assertEquals(0.02 / 200, TSPData.FEW_MUTATIONS_C.pMutation, 1e-15);
	}

	@Test
	public void pointsLieInTheUnitSquare() {
		for (TSPData d : TSPData.values()) {
			assertEquals(d.points, d.location.length);
			for (double[] p : d.location)
				for (double c : p) assertTrue(d.name(), c >= 0 && c <= 1);
		}
	}
}

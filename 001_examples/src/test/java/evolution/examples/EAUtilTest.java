/*
 * Checks the two helpers nested in EAUtil. RandomIndices must hand out each index exactly once.
 * Roulette must pick indices in proportion to their shares, both by single spins and by evenly
 * spaced points.
 */
package evolution.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EAUtilTest {

	EAUtil util = new EAUtil();

	@Test
	public void randomIndicesGiveEachIndexOnce() {
		// The helpers are inner classes, so they are made through an EAUtil instance.
		EAUtil.RandomIndices indices = util.new RandomIndices(50);
		boolean[] seen = new boolean[50];
		// left() drops by one with each next(), and every index from 0 to 49 comes up once.
		for (int left = 50; left > 0; left--) {
			assertEquals(left, indices.left());
			int i = indices.next();
			assertFalse(seen[i]);
			seen[i] = true;
		}
		assertEquals(0, indices.left());
	}

	@Test
	public void rouletteWheelPicksInProportion() {
		double[] distribution = {0.2, 0.0, 0.5, 0.3};
		EAUtil.Roulette roulette = util.new Roulette(distribution);
		int[] count = new int[distribution.length];
		// After 100000 spins index 2 should come up about 50000 times, within 1000; index 1 has no
		// share, so it stays within 1%.
		for (int i = 0; i < 100000; i++) count[roulette.pick()]++;
		for (int i = 0; i < distribution.length; i++)
			assertEquals(distribution[i], count[i] / 100000.0, 0.01);
	}

	@Test
	public void universalSelectionIsEvenlySpaced() {
		double[] distribution = {0.35, 0.05, 0.1, 0.0, 0.0, 0.2, 0.1, 0.1, 0.05, 0.05};
		for (int trial = 0; trial < 100; trial++) {
			EAUtil.Roulette roulette = util.new Roulette(distribution);
			int[] count = new int[distribution.length];
			// One next() for each bucket uses up all the points, so hasNext() is false afterwards.
			for (int i = 0; i < distribution.length; i++) count[roulette.next()]++;
			assertFalse(roulette.hasNext());
			// each index is hit as often as its share of the evenly spaced points, rounded up or down
			for (int i = 0; i < distribution.length; i++)
				assertEquals(distribution[i] * distribution.length, count[i], 0.999);
		}
		// a point on a bucket's upper bound falls into that bucket
		EAUtil.Roulette roulette = util.new Roulette(distribution);
		// The pointer is set directly onto bucket 0's upper bound.
		roulette.pointer = 0.35;
		assertEquals(0, roulette.next());
		assertTrue(roulette.hasNext());
	}
}

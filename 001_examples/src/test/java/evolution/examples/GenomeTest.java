/*
 * Runs the same checks on both genome kinds built from the small test data. The tour length is
 * recomputed here and compared with the genome's own result, before and after mutation, exchange
 * and repair. Work done on clones must leave the original's genes and cached length alone. A
 * private field is set by reflection to trace how a TailGenome's values decode into a tour.
 */
package evolution.examples;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** PointGenome and TailGenome: tour length, mutation, exchange, repair, copy-on-write, decoding. */
public class GenomeTest {

	/**
	 * The small data set: its tours are short, so the loops stay quick.
	 */
	static final TSPData DATA = TSPData.QUICK_TEST;

	static IGenome[] genomes() {
		return new IGenome[] {new PointGenome(DATA), new TailGenome(DATA)};
	}

	/**
	 * Two new genomes of the same kind as g, for exchange.
	 */
	static IGenome[] twoOf(IGenome g) {
		return g instanceof PointGenome
				? new IGenome[] {new PointGenome(DATA), new PointGenome(DATA)}
				: new IGenome[] {new TailGenome(DATA), new TailGenome(DATA)};
	}

	/**
	 * A valid tour is a permutation of 0 to n-1: sorted, it counts up from 0.
	 */
	static void assertTour(int[] path) {
		int[] sorted = path.clone();
		Arrays.sort(sorted);
		for (int i = 0; i < sorted.length; i++) assertEquals(i, sorted[i]);
	}

	/** The length of the closed round trip, computed here afresh. */
	static double length(int[] path) {
		double sum = 0;
		for (int i = 0; i < path.length; i++) {
			// The modulo wraps the last point back to the first, closing the tour.
			double[] a = DATA.location[path[i]], b = DATA.location[path[(i + 1) % path.length]];
			sum += Math.hypot(a[0] - b[0], a[1] - b[1]);
		}
		return sum;
	}

	@Test
	public void roundTripIsTheClosedTourLength() {
		for (IGenome g : genomes()) {
			assertEquals(DATA.points, g.getLength());
			assertTour(g.getPath());
			assertEquals(length(g.getPath()), g.roundTrip(), 1e-9);
			// Asked twice, so that a cached result must agree with a fresh one.
			assertEquals(length(g.getPath()), g.roundTrip(), 1e-9);
		}
	}

	@Test
	public void mutationKeepsAValidTour() {
		for (IGenome g : genomes()) {
			for (int a = 0; a < g.getLength(); a++) {
				int[] before = g.getPath().clone();
				// The length is computed first, so it is cached, and mutate must drop or update
				// it.
				g.roundTrip();
				g.mutate(a);
				assertTour(g.getPath());
				assertEquals(length(g.getPath()), g.roundTrip(), 1e-9);
				if (g instanceof PointGenome) {
					int changed = 0;
					for (int i = 0; i < before.length; i++) if (before[i] != g.getPath()[i]) changed++;
					// A mutation of a PointGenome moves exactly two points: two positions differ.
					assertEquals(2, changed);
				}
			}
		}
	}

	@Test
	public void exchangeAndRepairKeepValidTours() {
		for (IGenome kind : genomes())
			for (int trial = 0; trial < 50; trial++) {
				IGenome[] pair = twoOf(kind);
				int[] a = pair[0].getPath().clone(), b = pair[1].getPath().clone();
				// Genes 10 to 29 are exchanged, from the lower bound up to but not including the
				// upper one.
				pair[0].exchange(pair[1], 10, 30);
				if (kind instanceof PointGenome)
					for (int i = 0; i < a.length; i++) {
						boolean inside = i >= 10 && i < 30;
						assertEquals(inside ? b[i] : a[i], pair[0].getPath()[i]);
						assertEquals(inside ? a[i] : b[i], pair[1].getPath()[i]);
					}
				// Tours are checked only after repair().
				pair[0].repair();
				pair[1].repair();
				for (IGenome g : pair) {
					assertTour(g.getPath());
					assertEquals(length(g.getPath()), g.roundTrip(), 1e-9);
				}
			}
		// exchanging every gene swaps the whole tours
		for (IGenome kind : genomes()) {
			IGenome[] pair = twoOf(kind);
			int[] a = pair[0].getPath().clone(), b = pair[1].getPath().clone();
			pair[0].exchange(pair[1], 0, DATA.points);
			assertArrayEquals(b, pair[0].getPath());
			assertArrayEquals(a, pair[1].getPath());
		}
	}

	@Test
	public void clonesCopyBeforeWriting() {
		for (IGenome kind : genomes()) {
			IGenome[] pair = twoOf(kind);
			double length = pair[0].roundTrip();
			pair[1].roundTrip();
			int[] a = pair[0].getPath().clone(), b = pair[1].getPath().clone();
			// Mutating and exchanging clones must not touch the original: its cached length stays
			// exactly the same.
			pair[0].clone().mutate(0);
			pair[0].clone().exchange(pair[1].clone(), 5, 40);
			assertEquals(length, pair[0].roundTrip(), 0);
			// an empty exchange only drops the cached tours, which are then decoded afresh
			pair[0].exchange(pair[1], 0, 0);
			assertArrayEquals(a, pair[0].getPath());
			assertArrayEquals(b, pair[1].getPath());
			assertEquals(length, pair[0].roundTrip(), 1e-9);
		}
		// a clone of a genome whose length is not yet known writes only into its own genes
		for (IGenome g : genomes()) {
			int[] before = g.getPath().clone();
			IGenome mutated = g.clone();
			// Every gene of the clone is mutated, so a clone that wrote into shared genes would
			// change g.
			for (int a = 0; a < g.getLength(); a++) mutated.mutate(a);
			g.clone().exchange(twoOf(g)[0], 0, DATA.points);
			assertArrayEquals(before, g.getPath());
		}
	}

	@Test
	public void tailDecodesAmongTheUnvisitedPoints() throws Exception {
		TailGenome g = new TailGenome(DATA);
		// tail is private, so it is set and read through reflection.
		Field tail = TailGenome.class.getDeclaredField("tail");
		tail.setAccessible(true);
		tail.set(g, new int[] {2, 0, 1, 0});
		// Each value picks among the points not yet visited, in ascending order: 2 from 0,1,2,3
		// gives 2; 0 from 0,1,3 gives 0; 1 from 1,3 gives 3; 0 from 1 gives 1.
		assertArrayEquals(new int[] {2, 0, 3, 1}, g.getPath());
		// every value within its bound decodes to a tour
		for (int trial = 0; trial < 20; trial++) {
			g = new TailGenome(DATA);
			assertTour(g.getPath());
			int[] t = (int[]) tail.get(g);
			// Value j picks among the n-j points still left, so it must lie from 0 up to n-j-1.
			for (int j = 0; j < t.length; j++) assertTrue(t[j] >= 0 && t[j] < t.length - j);
		}
	}
}

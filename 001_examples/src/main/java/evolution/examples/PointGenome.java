package evolution.examples;

/*
 * ********************************************************************************************************************************
 *    Point Genome
 * ********************************************************************************************************************************
 */

public class PointGenome implements IGenome {
	
	private TSPData data;
	
	private static final EAUtil util = new EAUtil();
	
	private int[] path;
	
	double stretch = -1.0; // roundTrip not computed yet
	
	
	PointGenome(TSPData data) {
		this.data = data;
		EAUtil.RandomIndices rndIndices = util.new RandomIndices(data.points);
		path = new int[data.points];
		for (int i=0; i<data.points; i++) 
			path[i] = rndIndices.next();
	}
	
	PointGenome(PointGenome copy) {
		this.data = copy.data;
		// The array is shared with the source only while stretch is cached (>= 0), because swap
		// and exchange clone it before writing only then; an unmeasured source is copied at once.
		this.path = copy.stretch >= 0.0 ? copy.path : copy.path.clone();
		this.stretch = copy.stretch;
	}
	
	public synchronized IGenome clone() {
		return new PointGenome(this);
	}

	/* (non-Javadoc)
	 * @see IGenome#roundTrip()
	 */
	public double roundTrip() {
		if (stretch >= 0.0) return stretch;
		stretch = 0;
		// Starting from the last point adds the closing edge back to the first.
		double x1 = data.location[path[path.length-1]][0];
		double y1 = data.location[path[path.length-1]][1];
		for (int i=0; i<path.length; i++) {
			final double x2 = data.location[path[i]][0];
			final double y2 = data.location[path[i]][1];
			double dx = x2-x1;
			double dy = y2-y1;
			stretch += Math.sqrt(dx*dx+dy*dy);
			x1=x2; y1=y2;
		}
		return stretch;
	}
	
	protected void swap(int a, int b) {
		if (stretch >= 0.0) {
			path = path.clone(); // copy on write
		}
		// Indices wrap, negatives too: -1 with length 5 gives 4.
		a=a%path.length;
		b=b%path.length;
		if (a < 0) a = path.length + a;
		if (b < 0) b = path.length + b;
		int exchg = path[a];
		path[a] = path[b];
		path[b] = exchg;
		stretch = -1.0; // road length becomes invalid
	}

	/* (non-Javadoc)
	 * @see IGenome#mutate(int)
	 */
	public void mutate(int a) {
		// b lies in 0..length-2 and becomes the last index when it equals a, so b differs from any
		// a below length. Needs at least two points.
		int b = EAUtil.rnd.nextInt(path.length-1);
		if (a == b) b = path.length - 1;
		swap(a,b);
	}


	/* (non-Javadoc)
	 * @see IGenome#exchange(IGenome, int, int)
	 */
	public void exchange(IGenome other, int from, int to) {
		if (stretch >= 0.0) {
			path = path.clone(); // copy on write
		}
		if (((PointGenome)other).stretch >= 0.0) {
			((PointGenome)other).path = ((PointGenome)other).path.clone(); // copy on write
		}
		// Swaps positions from..to-1; from >= to swaps nothing.
		for (int i=from; i<to; i++) {
			int swap = path[i];
			path[i] = ((PointGenome)other).path[i];
			((PointGenome)other).path[i] = swap;
		}
		stretch = -1.0; // road length becomes invalid
		((PointGenome)other).stretch = -1.0; // road length becomes invalid
	}


	/**
	 * True only when no point occurs twice.
	 */
	protected boolean errorCheck() {
		boolean[] marker = new boolean[path.length];
		for (int i=0;i<marker.length;i++) marker[i] = false;
		for (int i=0;i<path.length;i++) {
			if (marker[path[i]]) return false;
			marker[path[i]] = true;
		}
		return true;
	}

	
	/* (non-Javadoc)
	 * @see IGenome#repair()
	 */
	public void repair() {
		assert(stretch < 0.0);
		// fill holds the first position of each point, or -1. Every later duplicate pushes its
		// position with that first position. Each missing point then overwrites one of the two at
		// random. With values in range, missing points equal duplicates, so sp never drops below
		// 0.
		int[] fill = new int[path.length];
		int[][] stack = new int[path.length][2];
		int sp=0;
		for (int i=0; i<path.length;i++) fill[i] = -1;
		for (int i=0; i<path.length;i++) {
			if (fill[path[i]] < 0) fill[path[i]] = i;
			else {
				stack[sp][0] = i;
				stack[sp][1] = fill[path[i]];
				sp++;
			}
		}
		for (int i=0; i<path.length;i++) {
			if (fill[i] < 0) {
				sp--;
				path[stack[sp][EAUtil.rnd.nextInt(2)]] = i;
			}
		}
	}

	public int[] getPath() {return path;}
	public int getLength() {return path.length;}
}

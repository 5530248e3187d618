package evolution.examples;

import static java.lang.Math.sqrt;

import java.util.ArrayList;

/**
 * The tour is encoded as a tail where tail[j] lies in [0, n-j) and indexes the still-unvisited
 * points. Any such array decodes to a valid permutation.
 */
public class TailGenome implements IGenome {

	// our data about the problem
	private TSPData data;

	// the actual genome data
	private int[] tail;

	// the representation of the genome we just looked at
	private int[] path;
	
	// cached length of the round trip; -1 when path and stretch are
	// out of date (on any change, set it to -1)
	double stretch = -1;

	TailGenome(TSPData data){
		this.data = data;
		// generate a tail
		tail = new int[data.points];
		path = new int[data.points];
        for(int j = 0 ; j < tail.length ; j++){
            tail[j] = EAUtil.rnd.nextInt(tail.length-j);
        }
	}

	// copy constructor
	TailGenome(TailGenome copy){
		this.data = copy.data;				// simple reference to original
		// These arrays are shared with the copy, so mutators clone tail first whenever stretch >=
		// 0; an unmeasured tail is copied here at once.
		this.tail = copy.stretch >= 0 ? copy.tail : copy.tail.clone();
		this.path = copy.path;				// simple reference to genome
		this.stretch = copy.stretch;
	}

	@Override
	// returns a copy that shares the genome arrays with this one;
	// they are copied before one of the two is changed
	public synchronized IGenome clone(){
		return new TailGenome(this);
	}

	@Override
	public double roundTrip() {
		if(stretch >= 0 ) return stretch;
		// if we need to re-compute, we use the path/stretch combo.
		getPath();
		stretch = 0;
        // The walk starts from the last point so that the closing edge back to the first point is
        // counted.
        double x1 = data.location[path[path.length-1]][0];
        double y1 = data.location[path[path.length-1]][1];
        for(int j = 0 ; j < path.length ; j++ ) {
            double x2 = data.location[path[j]][0];
            double y2 = data.location[path[j]][1];
            double dx = x2 - x1;
            double dy = y2 - y1;
            stretch += sqrt(dx*dx + dy*dy);
            x1 = x2;
            y1 = y2;
        }
		return stretch;
	}

	@Override public void mutate(int i) {

		// we need to create a single mutation in the genome let's say
		// assigning the value of i-th gene to a uniformly distributed
		// random value while ensuring the validity of the genome.

		// before the mutation, we should consider if the genome has
		// already been cloned.
		//
		// if it was, it may be shared between two genomes so, before
		// we start changing a shared instance, we need to make a
		// private copy for ourselves
		if( stretch >= 0 )
			tail = tail.clone();

		// The bound n-i keeps this gene inside its valid range.
		this.tail[i] = EAUtil.rnd.nextInt(tail.length-i);

		// if we are changing the data of our genome, then we have
		// unset the pre-computed value our tail representation holds.
		stretch = -1;

	}

	/**
	 * Each gene's range depends only on its position, so swapping genes at equal positions keeps
	 * both genomes valid.
	 */
	@Override public void exchange(IGenome other,int start,int end) {
		if( stretch >= 0 )
			tail = tail.clone();

		if( ((TailGenome) other).stretch >= 0 )
			((TailGenome) other).tail = ((TailGenome) other).tail.clone();

		// trade (so to speak) the genes between the two genomes as
		// their values propagate along the recombination points
		for(int i = start ; i < end ; i++ ){
			int t = this.tail[i];
			this.tail[i] = ((TailGenome) other).tail[i];
			((TailGenome) other).tail[i] = t;
		}
		stretch = -1;
		((TailGenome) other).stretch = -1;
	}
	
	@Override
	public void repair() {
		// every tail value is always kept in range, so there is
		// nothing to repair
	}
	
	public int[] getPath() {
		// returns the path decoded from the tail: each tail value is
		// the index of the next point among the points not yet visited
		if( stretch >= 0 ) return path;

		// A fresh array is used because the old path may still belong to a clone.
		this.path = new int[tail.length];
		ArrayList<Integer> points = new ArrayList<Integer>(tail.length);
        for(int j = 0 ; j < tail.length ; j++ )
            points.add(j,j);
        for(int j = 0 ; j < tail.length ; j++ ){
            // This removes by index. For example, tail {2,0,1,0} decodes to path {2,0,3,1}.
            path[j] = points.remove(tail[j]);
        }
		return path;
	}
	
	public int getLength(){
		return tail.length;
	}

}

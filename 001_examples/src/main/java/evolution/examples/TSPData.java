/*
 * Defines the traveling-salesman problem setups: each constant holds a point count, a cluster
 * count, a population size, crossover and mutation rates, and a flag string. The constructor
 * reseeds the shared EAUtil.rnd generator, turns the flag letters into booleans, and builds the
 * city coordinates. Cities are either spread at random or grouped in Gaussian clusters around
 * centers on the unit circle, then rescaled and shuffled. Because the seed comes only from the
 * sizes, constants with equal sizes get the same layout.
 */
package evolution.examples;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public enum TSPData {

	QUICK_TEST(60,5,500,0.1,0.001,"t"),
	SIMPLE_CLUSTERS(200,20,1000,0.4,0.02,""),
	SIMPLE_RANDOM(200,0,1000,0.4,0.02,""),
	SIMPLEP_CLUSTERS(200,20,1000,0.4,0.02,"P"),
	SIMPLEP_RANDOM(200,0,1000,0.4,0.02,"P"),
	SEU_CLUSTERS(200,20,1000,0.4,0.20,"seu"),
	SEU_RANDOM(200,0,1000,0.4,0.20,"seu"),
	BEU_CLUSTERS(200,20,1000,0.4,0.20,"beu"),
	BEU_RANDOM(200,0,1000,0.4,0.20,"beu"),
	SEP_CLUSTERS(200,20,1000,0.4,0.20,"seP"),
	SEP_RANDOM(200,0,1000,0.4,0.20,"seP"),
	SU_CLUSTERS(200,20,1000,0.4,0.20,"su"),
	SU_RANDOM(200,0,1000,0.4,0.20,"su"),
	BEUP_CLUSTERS(200,20,1000,0.4,0.20,"beuP"),
	BEUP_RANDOM(200,0,1000,0.4,0.20,"beuP"),
	BUP_CLUSTERS(200,20,1000,0.4,0.20,"buP"),
	BUP_RANDOM(200,0,1000,0.4,0.20,"buP"),
	TSEU_CLUSTERS(200,20,1000,0.4,0.20,"tseu"),
	TSEU_RANDOM(200,0,1000,0.4,0.20,"tseu"),
	REFINED_CLUSTERS(200,20,1000,0.4,0.20,"tseP"),
	REFINED_RANDOM(200,0,1000,0.4,0.20,"tseP"),
	FEW_MUTATIONS_C(200,20,1000,0.2,0.02,"tseuP"),
	FEW_MUTATIONS_R(200,0,1000,0.2,0.02,"tseuP"),

	;

	public final int points;
	public final int clusters;
	public final double pCrossover;
	public final double pMutation;
	public final int popSize;
	/**
	 * location[i] holds {x, y} for point i; both values lie within [0,1].
	 */
	public final double[][] location;

	public final String flags;

	/*
	 * new combined options
	 */
	public final boolean trimming;
	public final boolean boltzmann;
	public final boolean steepening;
	public final boolean elite;
	public final boolean universal;
	public final boolean pointgenome;

	TSPData(int points, int clusters, int popSize, double pCrossover, double pMutation, String flags){
        // Example: SIMPLE_CLUSTERS seeds with 200*100000 + 20*10000 + 1000 = 20201000.
        EAUtil.rnd.setSeed(points*100000 + clusters*10000 + popSize); // ensures reproducibility
		// With 20 clusters over 200 points, each cluster gets 10 points; when clusters is 0 the
		// value is not used by the random layout.
		int clusterSize = ((clusters == 0) ? points : (points / clusters));
		assert(clusters == 0 || clusterSize*clusters == points);		
        this.points = points;
        this.clusters = clusters;
        this.popSize = popSize;
        this.pCrossover = pCrossover;
        // Example: 0.02 / 200 gives 0.0001 per gene.
        this.pMutation = pMutation / points; // converting to per-gene mutation probability
        this.flags = flags;
		// render up the flags
		if(flags.contains("t")){
			trimming = true;
		} else {
			trimming = false;
		}
		if(flags.contains("b")){
			boltzmann = true;
		} else {
			boltzmann = false;
		}
		if(flags.contains("s")){
			steepening = true;
		} else {
			steepening = false;
		}
		if(flags.contains("e")){
			elite = true;
		} else {
			elite = false;
		}
		if(flags.contains("u")){
			universal = true;
		} else {
			universal = false;
		}
		if(flags.contains("P")){
			pointgenome = true;
		} else {
			pointgenome = false;
		}
		// build the set of points
        double[][] loc = new double[points][2];
        if(clusters == 0){
            // points scattered randomly
            for(int j = 0 ; j < points ; j++){
                loc[j][0] = EAUtil.rnd.nextDouble();
                loc[j][1] = EAUtil.rnd.nextDouble();
            }
        } else {
            // points scattered around cluster centers
            // placed on the unit circle
            double[][] center = new double[clusters][2];
            double sizefield;
            double minX = 0;
            double minY = 0;
            double maxX = 0;
            double maxY = 0; 
            // A single cluster sits at the origin with spread 2, so its Gaussian standard
            // deviation is 1.
            if(clusters == 1){
                center[0][0] = 0;
                center[0][1] = 0;
                sizefield = 2;
            } else {
                // sizefield is a quarter of the chord between neighbouring centers; for 20
                // clusters that is 2*sin(PI/20)/4, about 0.078.
                double dx = (1 - cos(2*PI/clusters));
                double dy = (sin(2*PI/clusters));
                sizefield = sqrt(dx*dx+dy*dy)/4;
                for(int j = 0 ; j < clusters ; j++){
                    center[j][0] = cos(j*2*PI/clusters);
                    center[j][1] = sin(j*2*PI/clusters);
                }
            }
            // scatter the points (of course)
            for(int j = 0 ; j < clusters ; j++ ){
                for(int k = 0 ; k < clusterSize ; k++ ){
                    // The standard deviation is half of sizefield, so clusters stay mostly apart.
                    double x = EAUtil.rnd.nextGaussian() * (sizefield/2)  + center[j][0];
                    double y = EAUtil.rnd.nextGaussian()  * (sizefield/2) + center[j][1];
                    int idx = j*clusterSize+k;
                    loc[idx][0] = x;
                    loc[idx][1] = y;
                    if(x < minX) minX = x;
                    if(x > maxX) maxX = x;
                    if(y < minY) minY = y;
                    if(y > maxY) maxY = y;
                }
            }
            // renormalize over the interval [0,1]
            if(minX > -.5) minX = -.5;
            if(maxX < .5) maxX = .5;
            if(minY > -.5) minY = -.5;
            if(maxY < .5) maxY = .5;
            double dx = maxX - minX;
            double dy = maxY - minY;
            for(int j = 0 ; j < points ; j++ ){
                loc[j][0] = (loc[j][0] - minX) / dx;
                loc[j][1] = (loc[j][1] - minY) / dy;
            }
            // put the points in random order
            for(int j = 0 ; j < points ; j++ ){
                int k = EAUtil.rnd.nextInt(points);
                double[] t = loc[j];
                loc[j] = loc[k];
                loc[k] = t;
            }
        }
        // success, save the results
        location = loc;
	}
}

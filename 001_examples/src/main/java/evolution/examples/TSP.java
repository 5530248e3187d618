/*
 * Runs a genetic algorithm searching for a short closed tour through the points in TSPData. reset
 * builds a random population of PointGenome or TailGenome instances and must precede step. Each
 * step runs evaluate, select, crossover and mutation in that order, then counts the generation.
 * evaluate publishes the best path and lengths under the object lock, and drawState reads them
 * under the same lock, so a drawing thread never pairs a new path with an old length.
 */
package evolution.examples;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/*
 * ********************************************************************************************************************************
 *   TSP
 * ********************************************************************************************************************************
 */

public class TSP implements ISimulation {
	
	final TSPData data;
	
	StringBuffer log = new StringBuffer();
	
	IGenome[] population = null;
	
	/**
	 * Position of the shortest genome in population. select moves it to follow that genome into
	 * the next generation, and -1 means it is not tracked.
	 */
	int indexBest = -1;
	int[] pathBest = null;
	
	double bestPerformance;
	double worstPerformance;
	
	double[] fitness = null;
		
	// Ab initio generation 0
	long generationCounter = 0; 
	
	EAUtil util = new EAUtil();
	
	public TSP(TSPData data) {
		this.data = data;
	}
	
	private void evaluate() {
		// These locals shadow the fields and are copied into them only at the end, inside the
		// lock.
		double bestPerformance = Double.MAX_VALUE;
		double worstPerformance = 0.0;
		for (int i=0; i<population.length; i++) {
			double val = population[i].roundTrip();
			if (val < bestPerformance) {
				indexBest = i;
				bestPerformance = val;
			}
			if (val > worstPerformance) {
				worstPerformance = val;
			}
			// A shorter tour gets a higher fitness.
			fitness[i] = 1.0 / val;
		}
		
		// "Abschneiden"
		if (data.trimming) {
			// Subtracting slightly less than the worst fitness leaves the worst genome just above
			// zero. With worst = 200, trim = 1/202, so its fitness becomes 1/200 - 1/202, about
			// 0.00005.
			final double trim = 1.0 / (worstPerformance * 101.0 / 100.0);  
			for (int i=0; i<population.length; i++) {
				fitness[i] = fitness[i] - trim;
			}
		}
		
		// "Vergroesserung der Differenzen" zwischen den Fitness-Werten
		if (data.steepening) {
			for (int i=0; i<population.length; i++) {
				fitness[i] = fitness[i]*fitness[i];
				// Squaring twice raises fitness to the fourth power, widening the gaps between
				// genomes.
				fitness[i] = fitness[i]*fitness[i];
			}
		}
		
		// Selektion hin zum Besten
		if (data.boltzmann) {
			double sum = 0;
			// T starts at 0.01 in generation 0 and shrinks as the generations grow, until
			// sqrt(generationCounter) + 100 reaches 500 at generation 160000. A smaller T sharpens
			// the preference for the best genome.
			final double T = 1.0 / Math.min(Math.sqrt(generationCounter) + 100.0, 500.0);
			for (double f : fitness) {
				sum += Math.exp(f / T);
			}
			for (int i=0; i<population.length; i++) {
				fitness[i] = Math.exp(fitness[i]/T) / sum;
			}
		}
		
		// normiere Wahrscheinlichkeiten der Gene (Summe der Fitnesse aller Genome muss 1 sein)
		double sum = 0;
		for (double f : fitness) sum += f;
		// Roulette selection needs probabilities summing to 1, whichever of the options above ran.
		for (int i=0; i<population.length; i++) fitness[i] /= sum;
		
		synchronized(this) {
			pathBest = population[indexBest].getPath();
			// With the elite option the best length must never get worse, because the best genome
			// is carried over unchanged.
			assert(!data.elite || this.bestPerformance >= bestPerformance);
			this.bestPerformance = bestPerformance;
			this.worstPerformance = worstPerformance;
		}
		
	}
	
	
	private void select() {
		IGenome[] nextGen = new IGenome[population.length];
		EAUtil.Roulette roulette = util.new Roulette(fitness);
		if (data.universal) {
			int saveIndex = -1;
			for (int i=0; i<population.length; i++) {
				int index = roulette.next();
				nextGen[i] = population[index].clone();
				// Follows one copy of the best genome so that crossover and mutation can spare it;
				// the assert requires at least one copy to be drawn.
				if (index == indexBest) saveIndex = i;
			}
			assert(saveIndex >= 0);
			indexBest = saveIndex;
		} else {
			int start;
			if (data.elite) {
				// The elite copy always takes slot 0, so only the remaining slots are filled by
				// the roulette wheel.
				nextGen[0] = population[indexBest].clone();
				indexBest = 0;
				start = 1;
			} else {
				indexBest = -1;
				start = 0;
			}
			for (int i=start; i<population.length; i++) {
				nextGen[i] = population[roulette.pick()].clone();
			}
		}
		population = nextGen;
	}

	private void crossover() {
		EAUtil.RandomIndices selector = util.new RandomIndices(population.length);
		// Pairs are drawn without replacement, so each genome takes part in at most one pair per
		// generation.
		while (selector.left() >= 2) {
			int a = selector.next();
			int b = selector.next();
			// The whole pair is skipped, so the partner of the best genome is not recombined
			// either.
			if (data.elite && (a == indexBest || b == indexBest)) continue;
			if (EAUtil.rnd.nextDouble() < data.pCrossover) {
				int from = EAUtil.rnd.nextInt(data.points);
				int to   = EAUtil.rnd.nextInt(data.points-1);
				// Replacing a clash with the last index ensures that to differs from from.
				if (to == from) to = data.points-1;
				population[a].exchange(population[b], from, to);
				// Swapping a segment can leave duplicate points in both genomes, so each one is
				// repaired.
				population[a].repair();
				population[b].repair();
			} 
		}
	}

	private void mutation() {
		for (int i=0; i<population.length; i++) {
			if (data.elite && i == indexBest) continue; 
			IGenome g = population[i];
			for (int a=0; a<g.getLength(); a++) {
				// Each position mutates independently, so on average pMutation * length swaps
				// happen per genome.
				if (EAUtil.rnd.nextDouble() < data.pMutation) {
					g.mutate(a);
				}
			}
		}
	}

	public StringBuffer accessLog() {
		return log;
	}
	
	public void drawState(GC gc) {
		Rectangle r = gc.getClipping(); 
		int[] path; double bestPerformance;
		// Both values are taken together under the lock, because evaluate may replace them from
		// the stepping thread.
		synchronized(this) {path=pathBest; bestPerformance = this.bestPerformance;}
		gc.fillRectangle(r);
		// Before the first evaluate there is no path yet, so only the points are shown. Locations
		// are scaled by the clip size, so a coordinate of 0.5 lands mid-area.
		if (path == null) {
			for (int i=0;i<data.points;i++)
				gc.drawPoint((int)(data.location[i][0] * r.width+0.5),
							 (int)(data.location[i][1] * r.height+0.5));
		} else {
			// Starting from the last point draws the closing edge of the round trip.
			int pos = path[path.length-1];
			int x1 = (int)(data.location[pos][0] * r.width+0.5);
			int y1 = (int)(data.location[pos][1] * r.height+0.5);
			for (int i=0;i<path.length;i++) {
				pos=path[i];
				int x2 = (int)(data.location[pos][0] * r.width+0.5);
				int y2 = (int)(data.location[pos][1] * r.height+0.5);
				gc.drawLine(x1, y1, x2, y2);
				x1=x2; y1=y2;
			}
		}
		final String msg = "Generation: " + generationCounter + "  Performance: " + (long)(bestPerformance * 100);
		Point e = gc.stringExtent(msg);
		gc.drawString(msg, r.x + r.width - e.x, r.y + r.height - e.y, false);
	}
	
	private final String BEST_PERFORMANCE = "best performance";
	private final String WORST_PERFORMANCE = "worst performance";

	/* (non-Javadoc)
	 * @see ISimulation#queryMonitors()
	 */
	public String[] queryMonitors() {
		return new String [] {BEST_PERFORMANCE, WORST_PERFORMANCE};
	}

	/* (non-Javadoc)
	 * @see ISimulation#readMonitor(java.lang.String)
	 */
	public double readMonitor(String monitor) {
		// The comparison is by reference, so the argument must be one of the strings returned by
		// queryMonitors or an identical literal, which Java interns.
		if (monitor==BEST_PERFORMANCE) return bestPerformance;
		if (monitor==WORST_PERFORMANCE) return worstPerformance;
		assert(false);
		return 0;
	}

	
	
	/**
	 * The search never ends on its own, so it runs until it is stopped from outside.
	 */
	public boolean finished() {return false;}
	
	public void terminate() {
		// After this, step throws until reset is called again.
		population = null;
		fitness = null;
	}

	public String getDescription() {
		StringBuffer flags = new StringBuffer();
		if (data.trimming) 
			flags.append("- Verschiebung der Fitnesswerte (so dass der niedrigste Fitnesswert annährend bei Null liegt)\n");
		if (data.steepening) 
			flags.append("- Vergrößerung der Distanzen zwischen den Fitnesswerten (Skalierung)\n");
		if (data.boltzmann)
			flags.append("- Boltzmann Selektion (\"simulierte Abkühlung\")\n");
		if (data.elite)
			flags.append("- Elite Prinzip: Ein Exemplar des besten Genoms überlebt immer.\n");
		if (data.universal)
			flags.append("- Gleichmäßige (\"universelle\") Selektion (weniger zufällig als \"Rouletterad-Selektion\").\n");
		else
			flags.append("- Rouletterad Selektion\n");
		if (data.pointgenome)
			flags.append("- Genom repräsentiert die Folge der Punkte.");
		else
			flags.append("- Genom repräsentiert die Folge der jeweils verbleibenden Orte.");
		return "Das \"Problem des Handlungsreisenden\" ist ein klassisches Problem " +
				"der Informatik. Es geht darum, eine möglichst kurze Strecke zu finden, die eine gegebene Menge " +
				"von Punkten (\"Orten\", die besucht werden müssen) verbindet und - in der hier vorgestellten Variante - wieder " +
				"zum Ausgangspunkt zurück führt.\n\n" +
				" Hier soll anhand dieses Problems vor Augen geführt werden wie evolutionäre Algorithmen funktionieren. " +
				"Das gewählte Beispiel arbeitet mit folgenden Parametern: \n\n" +
				"Anzahl der Orte: " + data.points + "\n" +
				"Häufungspunkte: " + data.clusters + "\n" +
				"Populationsgröße: " + data.popSize + "\n" +
				"Rekombination: " + (int)(data.pCrossover*100) + " %\n" +
				"Mutationen: " + (int)(data.pMutation*data.points*100) + " %\n" +
				"\nWeitere Einstellungen:\n" + flags;
	}

	public void reset() {
		
		log = new StringBuffer();
		population = new IGenome[data.popSize];
		fitness = new double[data.popSize];
		indexBest = -1;
		pathBest = null;
		// Starting at the largest double lets the elite assert in evaluate hold in the first
		// generation.
		bestPerformance = Double.MAX_VALUE;
		worstPerformance = 0.0;

		generationCounter = 0;
		
		for (int i=0; i<population.length; i++) {
			if (data.pointgenome)
				population[i] = new PointGenome(data);
			else
				population[i] = new TailGenome(data);
			
		}
		
	}

	public void step() {
		if (population == null) throw new Error("Simulation not initialized. Call reset() first!");
		evaluate();
		select();
		crossover();
		mutation();
		
		generationCounter++;
		// log only at generations 1..9, 10, 20, ..., 100, 200, ...
		double logGen = Math.log10(generationCounter);
		int magnitude = (int)Math.pow(10, Math.floor(logGen));
		// The counter is incremented before this, so log10 never sees 0. For 250, magnitude is 100
		// and 250 % 100 = 50, so nothing is logged; 300 is logged.
		if (generationCounter % magnitude == 0) {
			log.append("Generation: " + generationCounter + "   Best: " + (int)(bestPerformance * 100) +
					"   Worst: " + (int)(worstPerformance * 100) + "\n");
		}
	}
	
	
}

/*
 * Solves a round-trip route problem with a genetic algorithm. reset() builds a random population
 * of PointGenome or TailGenome objects, depending on data.pointgenome. Each step() runs evaluate,
 * select, crossover and mutation in that order. evaluate turns tour lengths into normalised
 * fitness shares and records the best tour. select then clones genomes by roulette, and crossover
 * and mutation change the clones in place. indexBest links the phases: with elite on, it marks the
 * genome that crossover and mutation must leave untouched. pathBest and bestPerformance are shared
 * with drawState under the object's lock.
 */
package evolution.examples;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TSP implements ISimulation {

    final TSPData data;
    StringBuffer log = new StringBuffer();
    IGenome population[] = null;

    int indexBest = -1;
    int pathBest[] = null;
    double bestPerformance;
    double worstPerformance;
    double fitness[] = null;

    long generationCounter = 0;

    EAUtil util = new EAUtil();


    public TSP(TSPData data) {
        this.data = data;
    }



    /**
     * Beurteilung der Performance der einzelnen Genome.
    **/
    private void evaluate() {
        // Performance auswerten
        double val;
        // These locals shadow the fields. The fields change only in the synchronized block below,
        // so drawState never sees half-updated values.
        double bestPerformance = Double.MAX_VALUE;
        double worstPerformance = 0;

        // Fitness-Wert erzeugen
        for (int i = 0; i < population.length; i++) {
            val = population[i].roundTrip();
            if (val < bestPerformance) {
                indexBest = i;
                bestPerformance = val;
            }
            if (val > worstPerformance)
                worstPerformance = val;

            // Invertieren der Kostenfunktion
            fitness[i] = (1 / val);
        }


        // Trimming
        // verschiebt die Fitnesswerte
        if (data.trimming) {
            // Subtracting the fitness of a tour 1% longer than the worst leaves every value
            // slightly positive. For example, worst = 10 gives trim = 1/10.1 ≈ 0.099, so the worst
            // genome keeps 0.1 − 0.099 ≈ 0.001.
            double trim = (1 / (worstPerformance * 101 / 100.) );
            for (int i = 0; i < population.length; i++) {
                    // damit auch wirklich zum Schluss noch ein schlechtester Wert mit Fitness 0 existiert wird etwas mehr als der echte maximale Roundtrip benutzt
                    fitness[i] -= trim;
            }
        }

        // Steepening
        // Vergrößert die Distanzen (Skalierung)
        if (data.steepening) {
            for (int i = 0; i < population.length; i++) {
                // Squaring twice raises each fitness to the fourth power, which widens the gaps
                // between good and poor tours.
                fitness[i] *= fitness[i];
                fitness[i] *= fitness[i];
            }
        }

        // Boltzmann-Sampling
        if (data.boltzmann) {
            double sum = 0;
            // The temperature starts at 1/100 in generation 0 and shrinks as generations grow.
            // From generation 160000 on, sqrt(g)+100 reaches the cap of 500 and T stays at 1/500.
            // A smaller T makes exp(f/T) favour the fittest genomes more strongly.
            double T = 1 / Math.min( (Math.sqrt(generationCounter)+100), 500);

            for (double f : fitness)
                sum += Math.exp(f / T);

            for (int i = 0; i < population.length; i++)
                fitness[i] = Math.exp(fitness[i] / T) / sum;
        }

        
        // Fintesssumme aufsummieren
        double sum = 0;        
        for (double f : fitness) 
            sum += f;

        // Fintess Wert als Anteil der Gesamtsumme angeben
        for (int i = 0; i < population.length; i++) {
            // After this division the fitness values sum to 1, so each one is a selection share
            // for the roulette.
            fitness[i] /= sum;
        }


        // Aktualisieren der besten Genomlösung
        
        synchronized(this) {
            // pathBest holds the genome's own array, not a copy. Genomes replace their array
            // before writing once their length is cached, and evaluate has just cached every
            // length, so this array is not overwritten by later steps.
            pathBest = population[indexBest].getPath();

            // falls Eliteprinzip gefordert ist, darf es zu keinem Rückschritt bezüglich des Ergebnisses kommen
            assert(data.elite == false || this.bestPerformance >= bestPerformance);

            // In reset, bestPerformance starts at Double.MAX_VALUE, so the elite assertion above
            // holds in the first generation.
            this.bestPerformance = bestPerformance;
            this.worstPerformance = worstPerformance;
        }


    }



    /**
     * Selektion und Erzeugung der nächsten Generation.
     *
    **/
    private void select() {
        IGenome[] nextGen = new IGenome[population.length];
        // The roulette is built from the normalised fitness shares computed by evaluate, so select
        // must run after evaluate.
        EAUtil.Roulette roulette = util.new Roulette(fitness);

        if (data.universal) {
            int saveIndex = -1;

            for (int i = 0; i < population.length; i++) {
                int index = roulette.next();
                // Each slot gets its own clone, because later steps change genomes in place and
                // several slots may descend from the same parent.
                nextGen[i] = population[index].clone();
                if (index == indexBest)
                    saveIndex = i;
            }
            assert (saveIndex >= 0);  // universelle Selektion wählt das beste Individum (eins mehrfach) definitiv jedesmal aus


            // indexBest now points to a slot of nextGen that holds a copy of the best genome. When
            // several copies exist, this is the last one found.
            indexBest = saveIndex;

        } else {
            int start;

            if (data.elite) {
                // With elite on, slot 0 always holds a copy of the best genome, and the roulette
                // fills only slots 1 and up.
                nextGen[0] = population[indexBest].clone();
                indexBest = 0;
                start = 1;
            } else {
                // Without elite, crossover and mutation ignore indexBest, so it is cleared.
                indexBest = -1;
                start = 0;
            }
            for (int i = start; i < population.length; i++)
                nextGen[i] = population[roulette.pick()].clone();

        }
        population = nextGen;
    }



    /**
     * Rekombination zweier zufälliger Genome mit einer gewissen Wahrscheinlichkeit.
     * Aus einem Array von Zufallszahlen zwischen 0 und < population.length > wird bis zum Erschöpfen zwei Elemente herausgezogen und gegebenenfalls kombiniert.
    **/
    private void crossover() {
        int a, b,   // Positions-Indizes der zu kombinierenden Genome
                from, to;    // Anoderungspunkte der Rekombination

        // Indizes der zufällig anzuordenden selektierten Genome
        EAUtil.RandomIndices selector = util.new RandomIndices(population.length);

        // Genomes are paired at random without repetition. With an odd population size, one genome
        // is left unpaired.
        while (selector.left() >= 2) {
            a = selector.next();
            b = selector.next();

            // Under elite, any pair that contains the protected best genome is skipped entirely.
            if ( (data.elite == false || (a != indexBest && b != indexBest))
                && EAUtil.rnd.nextDouble() < data.pCrossover) {
                from = EAUtil.rnd.nextInt(data.points);
                // to is drawn from 0..points-2 and moved to points-1 when it equals from. For
                // example, with 10 points, from = 3 and to = 3 become 3..9, so genes 3 to 8 are
                // exchanged. If to ends up below from, no genes move, but both genomes are still
                // marked for recomputation.
                to = EAUtil.rnd.nextInt(data.points - 1);

                if (to == from)
                    to = data.points - 1;

                population[a].exchange(population[b], from, to);
                // The exchanged segments can leave cities duplicated or missing in a PointGenome,
                // so both partners are repaired. TailGenome.repair does nothing.
                population[a].repair();
                population[b].repair();
            }
        }
    }



    /**
     * Mutation eines Genoms.
    **/
    private void mutation() {
        for (int i = 0; i < population.length; i++) {
            if (data.elite == false || i != indexBest) {
                IGenome g = population[i];

                // Each gene mutates with probability pMutation, so a genome expects pMutation ×
                // length mutations. getDescription reports this product as a percentage: 0.01 × 50
                // points shows 50 %.
                for (int a = 0; a < g.getLength(); a++)
                    if (EAUtil.rnd.nextDouble() < data.pMutation)
                        g.mutate(a);
            }
        }
    }

    
    public StringBuffer accessLog() {
        return log;
    }



    public void drawState(GC gc) {
        final Rectangle r = gc.getClipping();

        // The tour and its length are read together under the lock that evaluate uses for writing
        // them.
        int path[];
        double bestPerformance;
        synchronized(this) {
            path = pathBest;
            bestPerformance = this.bestPerformance;
        }

        // Hintergrund löschen
        gc.fillRectangle(r);

        // Before the first step, no best tour exists yet, so only the points are drawn.
        if (path == null) {
            //Punkte noch ohne Verbindungen zeichnen
            for (int i = 0; i < data.points; i++)
                gc.drawPoint(
                                            (int) (data.location[i][0] * r.width + 0.5),
                                            (int) (data.location[i][1] * r.height + 0.5) );
        } else {        
            // Wegstrecke zeichnen
            int pos;
            pos = path[path.length - 1];
            // Coordinates are scaled by the clip width and height, and adding 0.5 rounds to the
            // nearest pixel. Starting from the last city makes the first line close the round
            // trip.
            int x1 = (int) (data.location[pos][0] * r.width + 0.5),
                x2,
                y1 = (int) (data.location[pos][1] * r.height + 0.5),
                y2;

            for (int i = 0; i < path.length; i++) {
                pos = path[i];
                x2 = (int) (data.location[pos][0] * r.width + 0.5);
                y2 = (int) (data.location[pos][1] * r.height + 0.5);

                gc.drawLine(x1, y1, x2, y2);

                x1 = x2; y1 = y2;
            }
        }


        String msg = "Generation: " + generationCounter + "  Performance: " + (long) (bestPerformance * 100);
        Point e = gc.stringExtent(msg);

        // The message sits in the bottom-right corner. Passing false makes SWT fill the text
        // background.
        gc.drawString(msg, r.x + (r.width - e.x), r.y + (r.height - e.y) , false); 
    }



    private final String BEST_PERFORMANCE = "best performance";
    private final String WORST_PERFORMANCE = "worst performance";

    public String[] queryMonitors() {
        return new String[] {BEST_PERFORMANCE, WORST_PERFORMANCE};
    }

    public double readMonitor(String monitor) {
        // Names are compared by reference, so callers must pass the exact strings returned by
        // queryMonitors. An unknown name falls through to 0 when assertions are disabled.
        if (monitor == BEST_PERFORMANCE)
            return bestPerformance;
        else if (monitor == WORST_PERFORMANCE)
            return worstPerformance;
        else
            assert(false);  // unknown monitor

        return 0;
    }

    public boolean finished() {
        // The run never ends by itself and continues until it is stopped from outside.
        return false;
    }

    public void terminate() {
        // After terminate, step throws until reset builds a new population.
        population = null;
        fitness = null;
    }



    public String getDescription() {
        // Flags zusammenfasen
        StringBuffer flags = new StringBuffer();
        
        if (data.trimming)
            flags.append("- Verschiebung der Fitnesswerte (so dass der niedrigste Fitnesswert annäherend bei Null liegt)\n");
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



        return "Das \"Problem des Handlungsreisenden\" ist ein klassisches Problem der Informatik. "
                + "Es geht darum, eine möglichst kurze Strecke zu finden, die eine gegebene Menge von Punkten (\"Orten\", "
                + "die besucht werden müssen) verbindet und - in der hier vorgestellten Variante - wieder zum Ausgangspunkt "
                + "zurück führt.\n\n"
                + " Hier soll anhand dieses Problems vor Augen geführt werden wie evolutionäre Algorithmen funktionieren. "
                + "Das gewählte Beispiel arbeitet mit folgenden Parametern: \n\n"
                + "Anzahl der Orte: " + data.points + "\n"
                + "Häufungspunkte: " + data.clusters + "\n"
                + "Populationsgröße: " + data.popSize + "\n"
                + "Rekombination: " + (int) (data.pCrossover * 100) + " %\n"
                + "Mutationen: " + (int) (data.pMutation * data.points * 100) + " %\n"
                + "\nWeitere Einstellungen:\n"
                + flags;
    }

    

    public void reset() {
        log = new StringBuffer();

        population = new IGenome[data.popSize];
        fitness = new double[data.popSize];

        indexBest = -1;
        pathBest = null;
        // This starts the best value at Double.MAX_VALUE and the worst at 0, so any real tour
        // improves on both.
        bestPerformance = Double.MAX_VALUE;
        worstPerformance = 0;

        generationCounter = 0;

        // Population generieren
        for (int i = 0; i < population.length; i++) {
            if (data.pointgenome)
                population[i] = new PointGenome(data);
            else
                population[i] = new TailGenome(data);
        }
    }


        
    public void step() {
        if (population == null)
            throw new Error("Simulation not initialized. Call reset() first!");

        // The order matters: evaluate fills fitness and indexBest, select consumes them and moves
        // indexBest, and crossover and mutation then protect that slot.
        evaluate();

        select();
        
        crossover();

        mutation();

        generationCounter++;


        // Log
        double e = Math.log10(generationCounter);
        // i is the largest power of ten not above the generation count. The log therefore records
        // generations 1–9, then 10, 20, …, 90, then 100, 200, and so on. Generation 350 gives i =
        // 100 and is skipped, while 400 is logged.
        int i = (int) Math.pow(10, Math.floor(e));

        if ( (generationCounter % i) == 0) {
             log.append("Generation: ").append(generationCounter)
                    .append("   Best: ").append((int) (bestPerformance * 100))
                    .append("   Worst: ").append((int) (worstPerformance * 100))
                    .append("\n");
        }
    }
    
}

package evolution.examples;

/**
 * Genom, das die Folge der besuchten Orte definiert.
 *
 */
public class PointGenome implements IGenome {

    private TSPData data;

    private final static EAUtil util = new EAUtil();

    /** genetische Information: Reihenfolge der besuchten Orte */
    private int[] path;

    /** -1 bedeutet, es ist nicht bekannt */
    double stretch = -1;



    PointGenome(TSPData data) {
        this.data = data;

        // Iterator über zufällige Indizes
        EAUtil.RandomIndices rndIndices = util.new RandomIndices(data.points);
        path = new int[data.points];

        for (int i = 0; i < data.points; i++)
            path[i] = rndIndices.next();
    }



    /**
     * Shares path with copy only if copy was measured by roundTrip() (stretch >= 0), because
     * writers copy the array only then. An unmeasured path is copied at once.
     */
    PointGenome(PointGenome copy) {
        this.data = copy.data;
        this.path = copy.stretch >= 0 ? copy.path : copy.path.clone();
        this.stretch = copy.stretch;
    }



    public synchronized IGenome clone() {
        return new PointGenome(this);
    }



    // --- Mutation ---------------------------------------------------------------


    /**
     * Roundtrip errechnen.
     */
    public double roundTrip() {
        // The length is cached. -1 marks it unknown, and every write resets it.
        if (stretch >= 0)
            return stretch;

        stretch = 0;
        // Starting from the last place closes the tour, so n places give n legs. Example: (0,0),
        // (3,0), (3,4) in this order give 5 + 3 + 4 = 12. An empty path fails here.
        double x0,y0,x1=data.location[path[path.length-1]][0],y1=data.location[path[path.length-1]][1];
        double dx,dy;

        for (int i = 0; i < path.length; i++) {
            x0 = x1; y0 = y1;
            x1 = data.location[path[i]][0]; y1 = data.location[path[i]][1];

            dx = x1 - x0; dy = y1 - y0;
            stretch += Math.sqrt(dx * dx + dy * dy);
        }

        return stretch;
    }



    /**
     * Vertausche zwei Orte.
     *
     * @param a Position erster Ort
     * @param b Position zweiter Ort
     */
    protected void swap(int a, int b) {
        // stretch >= 0 means the array may still be shared with a clone, so it is copied before
        // the first write. After that stretch is -1 and further writes stay in the private copy.
        if (stretch >= 0)
            path = path.clone();

        // Positions wrap around. Java's % keeps the sign, so negatives are shifted up: with 5
        // places, 7 becomes 2 and -1 becomes 4.
        a %= path.length;
        b %= path.length;

        if (a < 0)
            a = path.length + a;
        if (b < 0)
            b = path.length + b;

        int exchg = path[a];
        path[a] = path[b];
        path[b] = exchg;

        // stretch muss neu berechnet werden
        stretch = -1;
    }



    /**
     * Mutation (von Position a aus wird ein anderer zufälliger Ort ausgetauscht).
     * @param a Position des ersten zu vertauschenden Orts
     */
    public void mutate(int a) {
        // b is drawn from 0..n-2 and a collision is moved to n-1. So b never equals a, and each
        // other position has probability 1/(n-1). This needs at least two places.
        int b =  EAUtil.rnd.nextInt(path.length - 1);
        if (a == b)
            b = path.length - 1;

        swap(a, b);
    }



    // --- Rekombination ----------------------------------------------------------



    /**
     * 2-Punkt-Rekombination.
     * Alle Orte im Zeitraum < from > bis < to > werden vertauscht.
     *
     * @param other zu kombinierendes Genom
     * @param from Startpunkt der zu vertausenden Gene
     * @param to Endpunkt der zu vertausenden Gene + 1
     */
    public void exchange(IGenome other, int from, int to) {
        // Both sides follow the same copy-on-write rule as swap().
        if (stretch >= 0)
            path = path.clone();
        if (((PointGenome) other).stretch >=0)
            ((PointGenome) other).path = ((PointGenome) other).path.clone();

        // to is exclusive. With from >= to nothing is swapped, yet both cached lengths are still
        // cleared. The result may hold duplicates, so repair() must follow on both genomes.
        for (int i = from; i < to; i ++) {
            int swap = path[i];
            path[i] = ((PointGenome) other).path[i];
            ((PointGenome) other).path[i] = swap;
        }


        // stretch muss neu berechnet werden
        stretch = -1;
        ((PointGenome) other).stretch = -1;

    }


    // --- Reparatur --------------------------------------------------------------



    /**
     * Überprüft das Genom auf valide Werte:
     * Es dürfen keine Indizes doppelt vorkommen.
     *
     * Benutzt für Testzwecke.
     *
     * @return true == keine Fehler vorhanden
     *         false == fehlerhaft
     */
    protected boolean errorCheck()  {
        // Entries must lie in 0..n-1. Other values throw instead of returning false.
        boolean marker[] = new boolean[path.length];
        for (int i = 0; i < marker.length; i++)
            marker[i] = false;

        for (int i = 0; i < path.length; i++) {
            if (marker[path[i]] == true)
                return false;
            else
                marker[path[i]] = true;
        }

        return true;
    }



    /**
     * Reperatur nach einer zweipunkt Rekombination.
     * Dabei werden Orte, die doppelt und andere Orte die somit gar nicht vorkommen mittels Transpositionen vertauscht.
     */
    public void repair() {
        // This runs only after exchange(), which cleared stretch.
        assert (stretch < 0);  // ist keine Mutation nötig gewesen erfolgt laut Konstruktion keine Reperatur

        int fill[] = new int[path.length];
        // Each entry is (position of a repeat, position of the first occurrence).
        int stack[][] = new int[path.length][2];
        int sp = 0;

        for (int i = 0; i < path.length; i++)
            fill[i] = -1;   // Markierungs-Array leeren

        // Doppelte Orte finden
        for (int i = 0; i < path.length; i++) {
            if (fill[path[i]] < 0)
                fill[path[i]] = i;
            else {
                stack[sp][0] = i;
                stack[sp][1] = fill[path[i]];
                sp++;
            }
        }

       // ausgelassene Orte wieder an einer zufällige Stelle (bei einem Doppelten) einfügen
       for (int i = 0; i < path.length; i++)
            if (fill[i] < 0) {
                // Every missing place pairs with one extra occurrence, so the stack never runs
                // empty. This holds only if each place occurs at most twice, as after exchanging a
                // segment between two permutations. A third occurrence would push two entries with
                // the same first position, and both could overwrite it. Example: [0,1,1,3] pushes
                // (2,1), and the missing 2 goes to position 2 or 1.
                sp--;
                path[stack[sp][EAUtil.rnd.nextInt(2)]] = i;
            }
    }


    // --- Getter -----------------------------------------------------------------


    public int[] getPath() { return path; }

    public int getLength() { return path.length; }


}

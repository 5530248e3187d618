package evolution.examples;

import java.util.ArrayList;

/**
 * Bei diesem Genom besteht das Genom aus einer Liste von Zahlen.
 * Das Array tail[] enthält also nicht direkt eine Liste von Positionen die besucht werden müssen,
 * es besteht vielmehr aus einer zufälligen Liste aus Zahlen zwischen < 0 .. n-i > (n = Anzahl der auf der Tour besuchten Orte),
 * die nach jeder Aktion (Mutation, Rekombination) gültig bleibt.
 *
 *
 */
public class TailGenome implements IGenome {

    private TSPData data;

    /**
     * tail[i] lies in 0..n-1-i and indexes the places not yet visited, so every such array decodes
     * to a valid tour. Example with 4 places: [2,0,1,0] takes 2 from [0,1,2,3], 0 from [0,1,3], 3
     * from [1,3], then 1, giving [2,0,3,1].
     */
    private int tail[];

    /** Buffer für beim Zugriff benötigte Liste */
    private int[] path;


    double stretch = -1;



    TailGenome(TSPData data) {
        this.data = data;

        tail = new int[data.points];
        path = new int[data.points];
        
        // The bound shrinks with i to keep the range rule.
        for (int i = 0; i < tail.length; i++)
            tail[i] = EAUtil.rnd.nextInt(tail.length-i);
    }



    /**
     * tail is copied on write only while stretch >= 0, so an unmeasured tail is copied here at
     * once. path needs no copy because getPath() builds a new array instead of writing into it.
     */
    TailGenome(TailGenome copy) {
        this.data = copy.data;
        this.tail = copy.stretch >= 0 ? copy.tail : copy.tail.clone();
        this.path = copy.path;
        this.stretch = copy.stretch;
    }



    public synchronized IGenome clone() {
        return new TailGenome(this);
    }



    // --- Mutation ---------------------------------------------------------------


    /**
     * Roundtrip errechnen.
     */
    public double roundTrip() {
        if (stretch >= 0)
            return stretch;

        // This must run before stretch is set to 0, because with stretch >= 0 getPath() would
        // return the old cached path.
        getPath();
        stretch = 0;
        double x0,y0,x1=data.location[path[path.length-1]][0],y1=data.location[path[path.length-1]][1];
        double dx,dy;

        double sum = 0;
        for (int i = 0; i < path.length; i++) {
            x0 = x1; y0 = y1;
            x1 = data.location[path[i]][0]; y1 = data.location[path[i]][1];

            dx = x1 - x0; dy = y1 - y0;
            sum += Math.sqrt(dx * dx + dy * dy);
        }

        return stretch = sum;
    }



    /**
     * Mutation durch neu würfeln des Wertes.
     */
    public void mutate(int a) {
         if (stretch >= 0)
            tail = tail.clone();

        // The bound depends only on the position, so the new value keeps the range rule.
        tail[a] = EAUtil.rnd.nextInt(tail.length - a);
        
        stretch = -1;
    }



    /**
     * 2-Punkt-Rekombination.
     * Alle Einträge im Zeitraum < from > bis < to > werden vertauscht.
     *
     * @param other zu kombinierendes Genom
     * @param from Startpunkt der zu vertausenden Gene
     * @param to Endpunkt der zu vertausenden Gene + 1
     */
    public void exchange(IGenome other, int from, int to) {
        if (stretch >= 0)
            tail = tail.clone();
        if (((TailGenome) other).stretch >= 0)
            ((TailGenome) other).tail = ((TailGenome) other).tail.clone();

        int swap;
        // Values are swapped only between equal positions, so each stays within its bound and no
        // repair is needed.
        for (int i = from; i < to; i ++) {
            swap = tail[i];
            tail[i] = ((TailGenome) other).tail[i];
            ((TailGenome) other).tail[i] = swap;
        }

        stretch = -1;
        ((TailGenome) other).stretch = -1;
    }



    // --- Reparatur --------------------------------------------------------------



    /**
     * Bei diesem Genom ist keine Reparatur nötig.
     */
    public void repair() {
        // Genom ist schon in einem validen Zustand.
        // Alle Zahlen kommen < 0 und n-i > vor
        // Es existieren keine Konstellationen bei denen ein Ort entfernt wird, der noch nicht besucht wurde
    }


    // --- Getter -----------------------------------------------------------------



    public int[] getPath() {
        // The cached path is valid only while stretch >= 0.
        if (stretch >= 0)
            return path;

        this.path = new int[tail.length];
        // tail[i] is an int, so the index overload of remove runs and returns the removed place.
        ArrayList<Integer> points = new ArrayList<Integer>(tail.length);

        // Die zur Verfügung stehen Orte speichern.
        for (int i = 0; i < tail.length; i++)
            points.add(i, i);

        // Entnimmt aus dem Array "points" die Orte, welche in "tail" genannt werden.
        for (int i = 0; i < tail.length; i++)
            path[i] = points.remove(tail[i]);

        return path;
    }



    public int getLength() {
        return tail.length;
    }
}

/*
 * Runs a minimal simulation that counts up once per step from startC toward stopC. Each step
 * sleeps 200 ms, increments the counter and appends it to a text log. finished() reports true once
 * stopC is reached, reset() rewinds the counter and empties the log, and drawState paints the
 * current value centred in the clipping area. The single monitor reports the same counter.
 */
package evolution.examples;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A very simple simulation problem used for testing the framework.
 *
 */
public class SimpleTest implements ISimulation {

    private StringBuffer log = new StringBuffer();
    private int startC;
    private int stopC;
    private int counter;

    public SimpleTest(int startCounter, int stopCounter) {
        startC = startCounter;
        stopC = stopCounter;
        counter = startC;
    }

    public String getDescription() {
        return "Just a simple test of the framework: "
                + "The test simulation slowly counts from " + startC + " to " + stopC + " .";
    }

    public void reset() {
        counter = startC;
        
        final int l = log.length();
        // Deleting is skipped when the log is already empty.
        if (l > 0)
            log.delete(0, l);
    }

    public void step() {
        // Precondition: step may only be called while finished() is false. Otherwise the counter
        // would run past stopC.
        assert (counter < stopC);
        counter++;

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            log.append("\nInterruptedExcpetion caught!\n");
        }
        
        log.append(counter).append(" ");
    }

    public boolean finished() {
        if (counter >= stopC)
            return true;
        else
            return false;
    }

    public void terminate() {

    }

    public void drawState(GC gc) {
        String output = "Counter: " + counter;

        Point e = gc.stringExtent(output);
        Rectangle r = gc.getClipping();

        gc.fillRectangle(r);
        // Centring subtracts the text extent from the clip size and halves it. For example, width
        // 200 and text width 60 give x = r.x + 70.
        gc.drawString(output, r.x + (r.width - e.x) / 2, r.y + (r.height - e.y) / 2);
    }

    public StringBuffer accessLog() {
        return log;
    }
    
    public String[] queryMonitors() {
        return new String[] {"monitor"};
    }

    public double readMonitor(String monitor) {
        assert (monitor == "monitor");
        
        return counter;
    }
    
}

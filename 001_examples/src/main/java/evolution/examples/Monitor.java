/*
 * Plots one polyline per labeled series into an SWT graphics context, keeping a logarithmically
 * thinned history of each series. Callers feed samples through addValue and then call update,
 * which draws only the values added since the last draw. When addValue has widened the value range
 * or doubled the x range, update calls redraw instead, which clears the area, recomputes the
 * scales and repaints every series from its first value.
 */
package evolution.examples;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class Monitor {
	
	/**
	 * Per label, the stored samples and the drawing colour.
	 */
	protected HashMap<String,Graph> values;
	/**
	 * Per label, the index into vl of the last value already drawn; update resumes from there so
	 * that consecutive polylines join up.
	 */
	protected HashMap<String,Integer> tracker;
	
	protected class Graph {
		int n = 0;
		ArrayList<Double> vl = new ArrayList<Double>();
		int rgb = 0x000000;
	}

	protected int maxX = 10;

	protected double minY = 0;
	protected double maxY = 1;
	protected double ymult;
	protected double xmult;
	protected double dy;
	protected double xstretch;
	
	protected boolean rescale = true;
	protected boolean disposed = false;
	
	/**
	 * Constructs a monitoring instance and initializes the given labels used for refering to the respective data points.
	 * The colors of the different graphs are selected from the following color list: green, red, blue, black
	 * @param pens labels of the graphs to monitor
	 */
	public Monitor(String[] pens) {
		values = new HashMap<String,Graph>();
		tracker = new HashMap<String,Integer>();
		int[] rgbValues = {0x00ff00, 0xff0000, 0x0000ff, 0x000000};
		int i = 0;
		for (String p : pens) {
			Graph g = new Graph();
			// Colours repeat every four labels, so a fifth label is green again.
			g.rgb = rgbValues[i++ % rgbValues.length];
			values.put(p, g);
			tracker.put(p, 0); 
		}
	}
	
	
	int trX(int x) {
		return (int)(x * xmult + 0.5);
	}
	
	int trY(double y) {
		// ymult is negative, so larger values are drawn higher. With height 100, minY 0 and maxY
		// 1, y = 0.5 gives 0.5 * -100 + 100 + 0.5, i.e. row 50.
		return (int)(y * ymult + dy + 0.5);
	}

	
	void redraw(GC gc) {
		Rectangle r = gc.getClipping();
		Color color = new Color(gc.getDevice(), 255, 255, 255);
		Color oldC = gc.getBackground();
		gc.setBackground(color);
		gc.fillRectangle(r);
		gc.setBackground(oldC);
		color.dispose();
		
		ymult = -((double)r.height) / (maxY-minY);
		xmult =  ((double)r.width) / maxX;
		dy = r.height - minY * ymult;
		xstretch = Math.log10(maxX);
		
		// Must be cleared before calling update, otherwise update would call redraw again without
		// end.
		rescale = false;
		for (String pen : tracker.keySet()) {
			tracker.put(pen, 0);
		}
		update(gc);
		
		
	}

	void update(GC gc) {
		if (!rescale) {
			for (String pen : values.keySet()) {
				Graph graph = values.get(pen);
				int r = (graph.rgb >> 16) & 0xff;
				int g = (graph.rgb >> 8)  & 0xff;
				int b = (graph.rgb )      & 0xff;
				int pos = tracker.get(pen);
				int len = graph.vl.size() - pos;
				int[] points = new int[len*2];
				for (int i=0;i<len;i++) {
					points[i*2]   = trX(invIndex(i+pos));
					points[i*2+1] = trY(graph.vl.get(i+pos));
				}
				Color color = new Color(gc.getDevice(), r, g, b);
				Color oldC = gc.getForeground();
				gc.setForeground(color);
				gc.drawPolyline(points);
				gc.setForeground(oldC);
				color.dispose();
				// Storing the last drawn index, not the end, lets the next polyline start at that
				// point; max keeps it at 0 when vl is empty.
				tracker.put(pen, Math.max(pos+len-1, 0));
			}
		} else redraw(gc);
	}
	
	
	// logarithmic thinning: maps a sample count to the index of the stored value
	int index(int x) {
		return (int)(Math.log((x+100)/100.0)*100.0);
	}
	
	int invIndex(int i) {
		return (int)(Math.exp(i/100.0)*100.0-100.0);
	}
	
	void addValue(String pen, double y) {
		Graph graph = values.get(pen);
		graph.n++;
		// n counts every sample, but a value is stored only once index(n) reaches the stored
		// count. n = 1 and n = 2 give index 0 and 1 and are both kept, while later samples are
		// kept ever more sparsely.
		if (graph.vl.size() <= index(graph.n)) {
			graph.vl.add(y);
			if (y < minY) {minY = y; rescale = true;}
			if (y > maxY) {maxY = y; rescale = true;}
		}
		if (graph.n > maxX) {
			maxX *= 2;
			rescale = true;
		}
	}

}

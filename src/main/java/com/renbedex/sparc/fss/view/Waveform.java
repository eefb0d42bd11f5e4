/*
 * Records one bit's trace as a polyline of points scaled to a fixed pixel width. transition
 * appends a vertical step to the new level and then a horizontal run to the end of the cycle,
 * while noTransition extends the current level by one cycle. The first call must be transition,
 * because noTransition copies the previous point. Every method adds the same number of x and y
 * points, and clearHistory empties both lists; WaveformPanelWaveforms reads the points back to
 * draw them.
 */
package com.renbedex.sparc.fss.view;

import java.util.ArrayList;
import java.util.List;

public class Waveform {

    /**
     * yPos is the row's centre: high is drawn at yPos - 5 and low at yPos + 5, since screen y
     * grows downward. xLen is the trace width in pixels.
     */
    public Waveform(double yPos, double xLen) {
        this.yPos = yPos;
        this.xLen = xLen;
        if (xMaximumCycles > 0) {
            xPoints = new ArrayList<Double>((int) (xMaximumCycles + 1));
            yPoints = new ArrayList<Double>((int) (xMaximumCycles + 1));
        } else {
            xPoints = new ArrayList<Double>();
            yPoints = new ArrayList<Double>();
        }
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
    }
    
    public void noTransition(final long cycle) {
        assert cycle < xMaximumCycles : "Was asked to draw waveform beyond the maximum expected cycle number.";
        assert !xPoints.isEmpty() : "Last cycle recorded was before this one, but no x points have been stored yet.";
        assert !yPoints.isEmpty() : "Last cycle recorded was before this one, but no y points have been stored yet.";
        // Example: xLen 500 and 100 cycles give 5 pixels per cycle, so cycle 9 ends at x = 50.
        xPoints.add((xLen / xMaximumCycles) * (cycle + 1));
        yPoints.add(yPoints.get(yPoints.size() - 1));
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
    }
    
    public void transition(final long cycle, final boolean newValue) {
        assert cycle < xMaximumCycles : "Was asked to draw waveform beyond the maximum expected cycle number: cycle = " + cycle + ", xMaximumCycles = " + xMaximumCycles;
        // The first point sits at x = 0 at the new level; the run for this cycle comes from the
        // next call's point.
        if (xPoints.isEmpty()) {
            xPoints.add(0.0);
            yPoints.add(newValue ? yPos - 5 : yPos + 5);
        } else {
            // Repeating the last x with the new y draws the vertical step, which has zero height
            // when the level is unchanged.
            xPoints.add(xPoints.get(xPoints.size() - 1));
            if (newValue)
                yPoints.add(yPos - 5);
            else
                yPoints.add(yPos + 5);
            // A horizontal run at the same level to the right edge of this cycle.
            xPoints.add((xLen / xMaximumCycles) * (cycle + 1));
            yPoints.add(yPoints.get(yPoints.size() - 1));
        }
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
    }
    
    public long pointsCount() {
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
        return xPoints.size();
    }

    public boolean isEmpty() {
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
        return xPoints.isEmpty();
    }
    
    public double getYPos() {
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
        return yPos;
    }

    public double getXPoint(long index) {
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
        return xPoints.get((int) index);
    }

    public double getYPoint(long index) {
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
        return yPoints.get((int) index);
    }
    
    /**
     * Must be set before the first transition or noTransition, because both assert against it and
     * divide the width by it.
     */
    public void setXMaximumCycles(long cycles) {
        xMaximumCycles = cycles;
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
    }
    
    /**
     * yPos, xLen and the cycle count are kept, so a cleared trace restarts with transition.
     */
    public void clearHistory() {
        xPoints.clear();
        yPoints.clear();
        assert xPoints.size() == yPoints.size() : "The number of x points and the number of y points are not equal.";
    }

    private List<Double> xPoints;
    private List<Double> yPoints;
    private double yPos;
    private double xLen;
    private long xMaximumCycles;
    
}

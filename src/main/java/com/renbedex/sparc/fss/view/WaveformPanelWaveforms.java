/*
 * Draws each Waveform as one polyline from the points it holds, using the collection given by
 * setWaveforms; an empty waveform becomes a zero-length path at its row.
 */
package com.renbedex.sparc.fss.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.Collection;

import javax.swing.JComponent;

public class WaveformPanelWaveforms extends JComponent {

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;
        for (Waveform w : waveforms) {
            final Path2D.Double p = new Path2D.Double();
            if (w.isEmpty()) {
                p.moveTo(0.0, w.getYPos());
            } else {
                assert w.getXPoint(0) == 0.0 : "Waveform does not start at leftmost position.";
                // The first point always has x = 0, as the assertion above checks, so the path
                // starts at the left edge.
                p.moveTo(0.0, w.getYPoint(0));
                for (long i = 1; i < w.pointsCount(); i++) {
                    // Joining consecutive points draws both the vertical steps and the horizontal
                    // runs.
                    p.lineTo(w.getXPoint(i), w.getYPoint(i));
                }
            }
            g2d.draw(p);
        }
    }
    
    public void setWaveforms(Collection<Waveform> waveforms) {
        this.waveforms = waveforms;
    }

    private Collection<Waveform> waveforms;

}

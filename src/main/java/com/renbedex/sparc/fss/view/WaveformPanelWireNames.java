package com.renbedex.sparc.fss.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

public class WaveformPanelWireNames extends JComponent {

    /**
     * xPos is the vertical row position; a second name at the same position replaces the first.
     */
    public void addName(String name, double xPos) {
        positionedNames.put(xPos, name);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;
        Set<Double> set = positionedNames.keySet();
        // The metrics come from one fixed sample name, so every row uses the same ascent and
        // descent.
        final String sampleWire = "fullChip/iu/multiplicationHardware/multiplierControl/addShiftControl/currentState[0]";
        final LineMetrics lineMetrics = getFont().getLineMetrics(sampleWire, g2d.getFontRenderContext());
        final double height = lineMetrics.getAscent();
        final double descent = lineMetrics.getDescent();
        for (Double xPos : set) {
            // The baseline is xPos + (ascent - descent) / 2, which centres the text vertically on
            // the trace row.
            g2d.drawString(positionedNames.get(xPos), 0.0f, (float) ((2.0 * xPos + height - descent) / 2.0));
        }
    }

    private Map<Double, String> positionedNames = new HashMap<Double, String>();

}

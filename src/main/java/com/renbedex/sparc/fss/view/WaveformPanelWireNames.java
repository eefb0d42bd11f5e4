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
     * yPos is the row position; a second name at the same position replaces the first.
     */
    public void addName(String name, double yPos) {
        positionedNames.put(yPos, name);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;
        Set<Double> set = positionedNames.keySet();
        // The metrics come from one fixed sample name, so every row uses the same ascent and
        // descent.
        final String sampleWire = "fullChip/iu/multiplicationHardware/multiplierControl/addShiftControl/currentState[0]";
        final LineMetrics lineMetrics = getFont().getLineMetrics(sampleWire, g2d.getFontRenderContext());
        final double ascent = lineMetrics.getAscent();
        final double descent = lineMetrics.getDescent();
        for (Double yPos : set) {
            // The baseline is yPos + (ascent - descent) / 2, which centres the text vertically on
            // the trace row.
            g2d.drawString(positionedNames.get(yPos), 0.0f, (float) ((2.0 * yPos + ascent - descent) / 2.0));
        }
    }

    private Map<Double, String> positionedNames = new HashMap<Double, String>();

}

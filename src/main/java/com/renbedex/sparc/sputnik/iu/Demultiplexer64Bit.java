package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * 64 bit demultiplexer with select line; the input is routed to the
 * selected output and all other outputs are zero.
 */
public class Demultiplexer64Bit extends CL {

    protected Wire select;
    protected Wire input;
    protected Wire[] outputs;

    public Demultiplexer64Bit(Node p) {
        super(p);
    }

    protected boolean defaultSimulationModelIsBehavioral() {
        return true;
    }

    public void propagate() {
        // With a select width of w, there must be exactly 2^w outputs; for example, 2 bits require
        // 4 outputs. Subclasses must assign select, input and outputs.
        assert Math.pow(2,select.getWidth())==outputs.length:
        "Width of select is not consistent with number of outputs";
        for (int i=0; i<outputs.length; i++) {
            // Unselected outputs are driven to zero rather than left holding old data.
            outputs[i].putL(this, (select.get(this) == i)  ? input.getL(this) : 0);
        }
    }
    
}

/*
 * A combinational unit that drives the bitwise OR of two 64-bit operands onto its output,
 * recomputed by propagate.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * The Logic Unit is responsible for computing the OR for
 * the datapath.
 * 
 */
public class LogicUnit extends CL {

    private Wire a, b, luOut;

    public static CellInterface[] cell_interface = {
        in("DATAPATH2LOGICUNITa", 64),
        in("DATAPATH2LOGICUNITb", 64),
        out("LOGICUNIT2DATAPATHlu_out", 64)
    };

    public LogicUnit(Node p,
                      Wire aWire,
                      Wire bWire,
                      Wire luOutWire) {
        super(p);
        a = connect("DATAPATH2LOGICUNITa", aWire);
        b = connect("DATAPATH2LOGICUNITb", bWire);
        luOut = connect("LOGICUNIT2DATAPATHlu_out", luOutWire);
    }

    /**
     * Choosing the behavioural model makes propagate define the output.
     */
    protected boolean defaultSimulationModelIsBehavioral() {
        return true;
    }

    public final void propagate() {
       
            // Each output bit is 1 when either input bit is 1. For example, 0x0C | 0x0A gives
            // 0x0E.
            luOut.putL(this,a.getL(this) | b.getL(this));
       
    }
}

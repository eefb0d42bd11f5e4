/*
 * Specializes the 64-bit demultiplexer to four outputs by filling the inherited select, input and
 * outputs fields from ports. The inherited propagate then copies the input to the output whose
 * index equals the select value and drives zero on the other three.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * 64 bit demultiplexer with 2-bit select line and four outputs
 */
public class Demultiplexer64Bit4Output extends Demultiplexer64Bit {

    /**
     * The 2-bit select exactly covers four outputs, which is the match the inherited propagate
     * asserts.
     */
    public static CellInterface[] cell_interface = {
        in("CONTROL2DMUXselect", 2),
        in("DATAPATH2DMUXsrcdata", 64),
        out("DMUX2DATAPATHdstdata0", 64),
        out("DMUX2DATAPATHdstdata1", 64),
        out("DMUX2DATAPATHdstdata2", 64),
        out("DMUX2DATAPATHdstdata3", 64)
    };

    public Demultiplexer64Bit4Output(Node p, Wire srcSelect,Wire srcData, Wire dstData0, Wire dstData1, Wire dstData2, Wire dstData3) {
        super(p);

        select = connect("CONTROL2DMUXselect", srcSelect);
        input   = connect("DATAPATH2DMUXsrcdata", srcData);
        // The array index is the select value that routes to that output, so select 2 drives
        // dstData2.
        outputs = new Wire[4];
        outputs[0] = connect("DMUX2DATAPATHdstdata0", dstData0);
        outputs[1] = connect("DMUX2DATAPATHdstdata1", dstData1);
        outputs[2] = connect("DMUX2DATAPATHdstdata2", dstData2);
        outputs[3] = connect("DMUX2DATAPATHdstdata3", dstData3);
    }
}

package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * This implements a combinatorial logic multiplexer to select an address.
 * This multiplexer forces a doubleword-aligned address for the selected
 * address.
 */
public class DoublewordAlignedMux2To1 extends CL {

    private Wire d0,d1,sel,out;

    public static CellInterface[] cell_interface = {
        in("PC2ALIGNEDMUXaddress", 64),
        in("ADDER2ALIGNEDMUXaddress", 64),
        in("CONTROL2ALIGNEDMUXiord", 1),
        out("ALIGNEDMUX2MEMORYaddress", 64)
    };
    
    /**
     * @param p Parent Node of this new DoublewordAlignedMux2To1
     * @param dataIn0 DATA 0 input wire
     * @param dataIn1 DATA 1 input wire
     * @param addressSelectWire CONTROL (SELECT) input wire
     * @param dataOutWire DATA output wire
     */
    public DoublewordAlignedMux2To1(Node p, Wire dataIn0,
                                     Wire dataIn1,
                                     Wire addressSelectWire,
                                     Wire dataOutWire) {
        super(p);
        // Select 0 passes d0, the PC address, and select 1 passes d1, the adder address.
        d0 = connect("PC2ALIGNEDMUXaddress", dataIn0);
        d1 = connect("ADDER2ALIGNEDMUXaddress", dataIn1);
        sel = connect("CONTROL2ALIGNEDMUXiord", addressSelectWire);
        out = connect("ALIGNEDMUX2MEMORYaddress", dataOutWire);
    } // DoublewordAlignedMux2To1(Node,Wire,Wire,Wire,Wire)


  
    protected boolean defaultSimulationModelIsBehavioral() { return true; }

    public final void propagate() {
        long address = 0L;

        // sel is 1 bit wide, so only 0 and 1 arise. If the default case is reached with assertions
        // disabled, address stays 0 and 0 is output.
        switch(sel.get(this)) {
            case 0x0: address = d0.getL(this); break;
            case 0x1: address = d1.getL(this); break;
            default : {
                assert (false):
                    "impossible value found on sel input to multiplexor";
            } // default
        } // switch sel

        // Clear the low three bits to force doubleword alignment
        out.putL(this, address & 0xFFFFFFFFFFFFFFF8L);

        // The mask clears bits 2..0; for example, 0x100F becomes 0x1008. The result must still
        // read back with those bits at zero.
        assert(out.getL(this, 2, 0) == 0) : "Address being sent to memory is not doubleword-aligned";
    } // propagate


} // class

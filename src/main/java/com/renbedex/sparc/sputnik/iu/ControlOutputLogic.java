/*
 * Computes the integer unit's 20 control signals from nothing but the 4-bit current state, which
 * makes it a Moore output stage. The constructor binds the state input and joins the caller's
 * separate control wires into one 20-bit output bus. propagate then writes each single bit or
 * multi-bit select field of that bus by comparing the state with the shared state constants. At
 * the end it asserts that every multiplexer select field holds one of the codes its multiplexer
 * accepts.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.LogicStatic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.sputnik.fsm.MooreOutputLogic;

/**
 * The IU's output logic.
 *
 * This class fully defines the outputs of the IU as a function of the current
 * state. Here the machine is a Moore machine, given that its outputs depend on
 * the state.
 */
public final class ControlOutputLogic extends MooreOutputLogic
                                       implements ControlStateAssignment {

    /**
     * The 4-bit state input can carry the twelve codes STATE0 to STATE11, plus four unassigned
     * codes, 12 to 15.
     */
    public static CellInterface[] cell_interface = {
        in("STATEMEMORY2OUTPUTLOGICcurrentstate", 4),
        out("OUTPUTLOGIC2DATAPATHoutputs", 20)
    }; // cell_interface

    /**
     * The total width of DPmuxdmuxcntrlWires must equal the 20-bit output port. The order of the
     * array decides which control wire lands on which bit of the bus.
     */
    public ControlOutputLogic(Node parent, Wire STATEMEMORY_2_OutputLogicWire,
                                    Wire DPmuxdmuxcntrlWires[]) {
      
        super(parent);

        // Input:
        currentState = connect("STATEMEMORY2OUTPUTLOGICcurrentstate", STATEMEMORY_2_OutputLogicWire);

        // Output:
        // The individual control wires are concatenated into one 20-bit bus
        outputs = connect("OUTPUTLOGIC2DATAPATHoutputs", LogicStatic.concat(this, DPmuxdmuxcntrlWires));
    }

    public final void propagate() {
        // Bit 0 is driven low in every state.
        outputs.putB(this, false, 0);

        // Register-file write enable on bit 1. STATE1 also writes, but it falls through to
        // WriteDataMux source 0 below.
        boolean regWrite = (currentState.get(this) == STATE1)
                        || (currentState.get(this) == STATE4)
                        || (currentState.get(this) == STATE5)
                        || (currentState.get(this) == STATE8)
                        || (currentState.get(this) == STATE9)
                        || (currentState.get(this) == STATE10);
        outputs.putB(this, regWrite, 1);

        // Bits 2 and 3 are held low in every state.
        outputs.putB(this, false, 2);
        outputs.putB(this, false, 3);

        //----------------------------------------------------------------------
        // WriteDataMux select, bits 6..4
        //
        int writeDataMuxSel;

        // In STATE4, field 6..4 becomes 010. Each later listed state selects the next source in
        // turn, 3 through 6, ending with STATE10.
        if (currentState.get(this) == STATE4) {
            writeDataMuxSel = 0x2;
        } else if (currentState.get(this) == STATE5) {
            writeDataMuxSel = 0x3;
        } else if (currentState.get(this) == STATE8) {
            writeDataMuxSel = 0x4;
        } else if (currentState.get(this) == STATE9) {
            writeDataMuxSel = 0x5;
        } else if (currentState.get(this) == STATE10) {
            writeDataMuxSel = 0x6;
        } else {
            // This check runs only when assertions are enabled. States 0, 1, 2, 3, 6, 7 and 11,
            // and any unassigned code from 12 to 15, all select source 0.
            assert (outputs.getWidth() == 20);
            writeDataMuxSel = 0x0;
        }

        // Writing with msb 6 and lsb 4 changes only those three bits and leaves the bits already
        // set untouched.
        outputs.putL(this, writeDataMuxSel, 6, 4);

        //----------------------------------------------------------------------
        // SecondOperandDmux select, bits 8..7
        //
        outputs.putL(this, (currentState.get(this) == STATE9) ? 2L : 0L, 8, 7);

        // Bit 9 is high only in STATE2.
        outputs.putB(this, (currentState.get(this) == STATE2), 9);

        outputs.putB(this, false, 10);

        // Bit 11 is high in STATE1 through STATE11. It is low in STATE0 and in the unassigned
        // codes 12 to 15.
        boolean pcWrite = (currentState.get(this) == STATE1)
                        || (currentState.get(this) == STATE2)
                        || (currentState.get(this) == STATE3)
                        || (currentState.get(this) == STATE4)
                        || (currentState.get(this) == STATE5)
                        || (currentState.get(this) == STATE6)
                        || (currentState.get(this) == STATE7)
                        || (currentState.get(this) == STATE8) 
                        || (currentState.get(this) == STATE9)
                        || (currentState.get(this) == STATE10)
                        || (currentState.get(this) == STATE11);
        outputs.putB(this, pcWrite, 11);

        // Bit 12 is low only in STATE3, so it is also high for the unassigned codes.
        outputs.putB(this, (currentState.get(this) != STATE3), 12);

        // Bit 13 is high only in STATE0, the state that loads the instruction register.
        boolean irWrite = (currentState.get(this) == STATE0);
        outputs.putB(this, irWrite, 13);

        boolean alignedMuxIOrD = (currentState.get(this) == STATE5) 
                        || (currentState.get(this) == STATE11);
        outputs.putB(this, alignedMuxIOrD, 14);

        //----------------------------------------------------------------------
        // nPCSrcMux select, bits 16..15
        //
        switch (currentState.get(this)) {
            // nPCSrcMux select: STATE3 gives 0, STATE6 gives 2, and every other state, including
            // unassigned codes, gives 1.
            case STATE3:
                outputs.putL(this, 0x0, 16, 15);
                break;
            case STATE6:
                outputs.putL(this, 0x2, 16, 15);
                break;
            default:
                outputs.putL(this, 0x1, 16, 15);
                break;
        }

        // bits 18..17
        switch (currentState.get(this)) {
            // STATE9 gives 10 and STATE10 gives 11 on bits 18..17. All other states give 00.
            case STATE9:
                outputs.putL(this, 0x2, 18, 17);
                break;
            case STATE10:
                outputs.putL(this, 0x3, 18, 17);
                break;
            default:
                outputs.putL(this, 0x0, 18, 17);
                break;
        }

        // Bit 19 is high only in STATE11.
        outputs.putB(this, currentState.get(this) == STATE11, 19);

        // Now verify integrity of output signals
        assert (outputs.getL(this, 6, 4) == 0x0)
            || (outputs.getL(this, 6, 4) == 0x1)
            || (outputs.getL(this, 6, 4) == 0x2)
            || (outputs.getL(this, 6, 4) == 0x3)
            || (outputs.getL(this, 6, 4) == 0x4)
            || (outputs.getL(this, 6, 4) == 0x5)
            || (outputs.getL(this, 6, 4) == 0x6)
                : "undefined selection to WriteDataMux";
        // The code above can only produce 0 or 2 on field 8..7, so this check guards against later
        // edits to that field.
        assert (outputs.getL(this, 8, 7) == 0x0)
            || (outputs.getL(this, 8, 7) == 0x1)
            || (outputs.getL(this, 8, 7) == 0x2)
                : "undefined selection to SecondOperandDmux";
        assert (outputs.getL(this, 16, 15) == 0x0)
            || (outputs.getL(this, 16, 15) == 0x1)   
            || (outputs.getL(this, 16, 15) == 0x2)   
                : "undefined selection to nPCSrcMux";
    } // propagate
}

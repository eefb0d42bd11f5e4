package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.sputnik.fsm.StateMemory;

/**
 * Holds the current state of the control state machine. An asserted reset
 * input forces STATE3 on the next clock.
 */
public final class ControlStateMemory
                   extends StateMemory
                   implements ControlStateAssignment {
   private Wire resetWire;

    /**
     * Excitation and current state are both 4 bits wide, matching the codes in
     * ControlStateAssignment.
     */
    public static CellInterface[] cell_interface = {
        clk("IN_clock"),
        in("IN_reset",1),  
        in("NEXTSTATELOGIC2STATEMEMORYexcitation", 4),
        out("STATEMEMORY2CLcurrentState", 4)
    };

    public ControlStateMemory(Node p,
                               Wire clk, Wire rst,
                               Wire NEXTSTATELOGIC_2_STATEMEMORY, 
                               Wire STATEMEMORY_2_OUTPUTLOGIC) {
        super(p);

        // Clock and reset inputs:
        clockWire = connect("IN_clock", clk);
        resetWire = connect("IN_reset", rst);

        // Input:
        excitation =
            connect("NEXTSTATELOGIC2STATEMEMORYexcitation", NEXTSTATELOGIC_2_STATEMEMORY);

        // Output:
        currentState =
            connect("STATEMEMORY2CLcurrentState", STATEMEMORY_2_OUTPUTLOGIC);
    }

    /**
     * Math.random() is below 1.0, so floor(x * 4) stays within 0 to 3. For example, 0.7 * 4 = 2.8
     * gives state 2. Only the reset input gives a known start state.
     */
    public final void reset() {
        // The initial state is chosen at random
        long rands = Math.round(Math.floor(Math.random() * 4.0d));  // rands = 0 to 3
        currentState.put(this, (int)rands);
    }

    /**
     * This is the core routine that does the state assignment.
     */
    public final void clock() {
        // Reset is checked only on a clock edge and takes priority over the excitation input.
        if (resetWire.getB(this)) {
            currentState.put(this, STATE3);
        } else { 
            currentState.put(this, excitation.get(this));
        }
    } // clock

} // class

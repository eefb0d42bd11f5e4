package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * Represents the next state logic within a FSM.
 */
public abstract class NextStateLogic extends CL {
    // One of the input wires that participate in the next state calculation
    protected Wire inputs;
    
    // The current state of the FSM
    protected Wire currentState;
    
    // The excitation field sent to the state memory 
    protected Wire excitation;
    
    /**
     * Construct next state logic for use by a FSM.
     * 
     * @param parent  The parent of this logic primitive
     */
    public NextStateLogic(Node parent) {
    	// CL makes this a combinational cell. All three wires stay null until a subclass
    	// constructor connects them.
    	super(parent);
    }
}

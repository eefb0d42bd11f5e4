package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * This class represents the output logic for a FSM.
 * 
 */
public abstract class OutputLogic extends CL {

    // The current state wire (may be thought of as an input)
    protected Wire currentState;
    
    // Where outputs of this logic are placed
    protected Wire outputs;

	/**
	 * Construct a output logic object
	 * 
	 * @param parent	Initial location in the hierarchy
	 */
	public OutputLogic(Node parent) {
		// CL makes this combinational. currentState and outputs stay null until a subclass
		// connects them.
		super(parent);
	}
}

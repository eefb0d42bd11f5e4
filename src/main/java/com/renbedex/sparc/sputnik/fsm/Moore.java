package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.Node;

/**
 * This class represents a Moore Machine.
 * 
 */
public abstract class Moore extends Fsm {
	// The combinational logic which determines the values of outputs for this Moore FSM
	protected MooreOutputLogic outputLogic;
	
	/**
	 * Construct a moore state machine
	 * 
	 * @param parent     The initial parent in the heirarchy
	 * @param name  	 The name of this moore FSM
	 */
	public Moore(Node parent, String name) {
		// Only sets the hierarchy. outputLogic stays null until a subclass assigns it.
		super(parent, name);
	}
}

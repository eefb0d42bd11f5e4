package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.Node;

/**
 * This class represents a Mealy Machine.
 * 
 */
public abstract class Mealy extends Fsm {
	// The combinational logic which determines the values of outputs for this Mealy FSM
	protected MealyOutputLogic outputLogic;	
	
	/**
	 * Construct a mealy state machine
	 * 
	 * @param parent     The initial parent in the heirarchy
	 * @param name  	 The name of this mealy FSM
	 */
	public Mealy(Node parent, String name) {
		// Only sets the hierarchy. outputLogic stays null until a subclass assigns it.
		super(parent, name);
	}
}

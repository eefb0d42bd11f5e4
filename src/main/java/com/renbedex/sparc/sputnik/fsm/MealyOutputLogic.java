package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * Represents the output logic for a Mealy Machine
 * 
 */
public abstract class MealyOutputLogic extends OutputLogic {
    // One of the wires which carry values to be conditioned onto the output bus
    protected Wire inputs;
    
	/**
	 * Construct a MealyOutputLogic object
	 * 
	 * @param parent   Initial location in the hierarchy
	 */
	public MealyOutputLogic(Node parent) {
		// Only sets the hierarchy. inputs stays null until a subclass connects it.
		super(parent);
	}
}

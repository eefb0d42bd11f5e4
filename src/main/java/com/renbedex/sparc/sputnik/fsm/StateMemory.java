package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.Node;
import byucc.jhdl.base.Synchronous;
import byucc.jhdl.base.Wire;

/**
 *   Represents the memory elements holding the state of the FSM.
 */
public abstract class StateMemory extends Synchronous {
	// The clock cycle wire
	protected Wire clockWire;
	
	// The excitation field which will be stored
	protected Wire excitation;

	// The wire which is output of the state information  
	protected Wire currentState;
	
	/**
	 * Construct the hardware representing a FSM's state memory.
	 * 
	 * @param parent	 The parent of this primitive in a logic hierarchy
	 */
	public StateMemory(Node parent) {
		// Synchronous makes this a clocked cell. Clock, excitation and current state stay null
		// until a subclass connects them.
		super(parent);
	}
}

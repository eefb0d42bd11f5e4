package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 *   Represents a Finite State Machine.
 */
public abstract class Fsm extends Logic {
	// The combinational logic which determines the next state of this FSM
	protected NextStateLogic nextStateLogic;
	
	// The container for holding state information
	protected StateMemory stateMemory;
		
	// The combinational logic which determines the outputs of this FSM
	private OutputLogic outputLogic;
	
	// The components current state
	protected Wire currentState;
		
	// A communication wire between the next state logic and the state memory
	// which is excitation information for storage in the state memory
	protected Wire excitation;

	// The ordered processor signals which factor into the next state and output logic
	protected Wire[] inputs;
	
	// The ordered processor signals which are the output of the output logic
	protected Wire[] outputs;
		
	/**
	 * Construct a Finite State Machine
	 * 
	 * @param parent    This component's parent in the hierarchy
	 * @param name      This components instance name
	 */
	public Fsm(Node parent, String name) {
		// Only places this machine in the hierarchy. Every field stays null until a subclass
		// constructor assigns it. outputLogic is private here, so subclasses can only reach their
		// own field, such as Moore's.
		super(parent, name);
	}
}

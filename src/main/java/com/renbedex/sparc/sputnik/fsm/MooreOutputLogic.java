package com.renbedex.sparc.sputnik.fsm;

import byucc.jhdl.base.Node;

/**
 * This class represents the output logic for a Moore Machine
 */
public abstract class MooreOutputLogic extends OutputLogic {

	/**
	 * Construct a moore output logic object
	 * 
	 * @param parent	Initial location in the hierarchy
	 */
	public MooreOutputLogic(Node parent) {
		// Only sets the hierarchy; a subclass must connect its wires.
		super(parent);
	}
}

package com.renbedex.sparc.sputnik.modules;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.BuildException;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * The Multiplexers class combines all of the available multiplexer cells.
 */
public class Multiplexers extends Logic {
	public Multiplexers( Node parent) {
		super(parent);
    }
    
    /**
	 * Connects a multiplexer and locates it within the design hierarchy.
	 * 
	 * @see Logic#connect(String name, Wire wire)
	 * @param parent - the node this multiplexer is instantiated in.
	 * @param mux_inputs - the Wire[] array whose members are the multiplexer inputs.
	 * @param select - the selector; mux_inputs is 2^select_width wires wide.
	 * @param output - as one might guess, the mux output.
	 * 
	 * @throws BuildException - exceptions can be thrown for input along the lines of too many wires in the input array,
	 *                          unmatching data widths in the input array, etc...
	 */
	public static void multiplexer( Node parent,			// Hierarchy Parent
			Wire mux_inputs[], 	// The cell inputs
			Wire select,		// The select input
			Wire output) {
		// Passes null as the instance name.
		multiplexer(parent, mux_inputs, select, output, null);
	}
	
	/**
	 * Connects a multiplexer and locates it within the design hierarchy.
	 * 
	 * @see Logic#connect(String name, Wire wire)
	 * @param parent - the node this multiplexer is instantiated in.
	 * @param mux_inputs - the Wire[] array whose members are the multiplexer inputs.
	 * @param select - the selector; mux_inputs is 2^select_width wires wide.
	 * @param output - as one might guess, the mux output.
	 * @param name - "primitive name" for this multiplexer (mainly for location/hierarchy purposes)
	 * 
	 * @throws BuildException - exceptions can be thrown for input along the lines of too many wires in the input array,
	 *                          unmatching data widths in the input array, etc...
	 */
	public static void multiplexer( Node parent,			// Hierarchy Parent
			Wire mux_inputs[], 	// The cell inputs
			Wire select,		// The select input
			Wire output,
			String name ) { // The instance name (optional)
		
		// Math.pow returns a double, so the comparison allows a small tolerance instead of using
		// ==. A 5-bit select requires exactly 32 inputs.
		if ( Math.abs( Math.pow(2, select.getWidth()) - mux_inputs.length ) > 0.1 ) {
			throw new BuildException("In Multiplexers, select input is not the proper width for data input array length.");
		}
		
		// Each input is compared with the output width, not with the first input, so the output
		// must match the inputs as well.
		int mux_dataInputWidth = output.getWidth(); 
		
		for (int count=0; count<mux_inputs.length; count++) {
			if (mux_inputs[count].getWidth() != mux_dataInputWidth) {
				throw new BuildException("In Multiplexers, all data bus widths are not equal.");
			}
		}
		
		// Only 32 inputs are built. Any other length throws here, even when it passed the
		// select-width check above.
		switch (mux_inputs.length) {
			case 32:
				// Mux32To1 declares its data ports as 64 bits. This method only checks that the
				// widths are equal.
				new Mux32To1(parent, mux_inputs, select, output, name); break;
				
			default:
				throw new BuildException("In Multiplexers, an input array of unsupported length was connected.");
		}
	}

}

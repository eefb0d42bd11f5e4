/*
 * Behavioral combinational cell that moves a 22-bit input into bits 10 through 31 of a 64-bit
 * output, with the low ten bits and bits 32 through 63 left zero.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

public class SetHi extends CL {
	
	private Wire input;
	private Wire output;
	
	public static CellInterface[] cell_interface =
    	{ in("DATAPATH2SETHIinput", 22), out("SETHI2DATAPATHoutput", 64) };
	
	public SetHi(Node parent, Wire input, Wire output) {
		super(parent);
		this.input = connect("DATAPATH2SETHIinput",input);
		this.output = connect("SETHI2DATAPATHoutput",output);
		
	}
	
	 protected boolean defaultSimulationModelIsBehavioral() { return(true); }
	 
	 public final void propagate() {
		 long i = input.getL(this);
		 assert ((i & ~0x003FFFFF) == 0) : "Did not expect getL to do sign extension";
		 // For example, an input of 0x3FFFFF gives 0xFFFFFC00; the assert above guarding the upper
		 // bits runs only when Java assertions are enabled.
		 output.putL(this, i<<10);
	 }
}

/*
 * Behavioral combinational cell that shifts a 64-bit input left by a 6-bit count, filling with
 * zeros and discarding any bits moved past bit 63.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CL;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * The shift unit, which shifts the input data left
 * by the shift count.
 */
public class ShiftUnit extends CL {
	
	private Wire inputData;
	private Wire shiftCount;
	private Wire result;
	
	public static CellInterface[] cell_interface =
    	{ in("DATAPATH2SHIFTUNITinput_data", 64), in("DATAPATH2SHIFTUNITshift_count", 6), out("SHIFTUNIT2DATAPATHresult", 64) };
	
	public ShiftUnit(Node parent, Wire inputData, Wire shiftCount, Wire result) {
		super(parent);
		this.inputData = connect("DATAPATH2SHIFTUNITinput_data", inputData);
		this.shiftCount = connect("DATAPATH2SHIFTUNITshift_count", shiftCount);
		this.result = connect("SHIFTUNIT2DATAPATHresult", result);
		
	}
	
	 protected boolean defaultSimulationModelIsBehavioral() { return(true); }
	 
	 public final void propagate() {
		 assert ((shiftCount.getL(this) & ~0x3F) == 0) : "Did not expect getL to do sign extension";
		 // A 6-bit count spans 0 to 63, exactly the range a Java long shift honours, so the count
		 // is used as given; for example, input 3 with count 63 gives 0x8000000000000000, the
		 // upper of the two set bits being lost.
		 result.putL(this, inputData.getL(this) << shiftCount.getL(this));
	 }
}

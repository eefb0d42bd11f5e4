/*
 * Behavioral 32-to-1 multiplexer cell: the constructor binds thirty-two 64-bit data wires, a 5-bit
 * select and a 64-bit output to the ports in cell_interface, and each propagate call copies the
 * data input chosen by the select value onto the output. It has no clocked behaviour, so the
 * output follows its inputs combinationally.
 */
package com.renbedex.sparc.sputnik.modules;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * The Mux32To1 cell represents a thirty-two lines to one selector, multiplexer.
 * 
 */
public class Mux32To1 extends Logic {
	/**
	 * Local copies of the connected port wires; data is filled in order so that data[i] is the
	 * wire behind port "d" + i.
	 */
	private Wire data[] = new Wire[32];
	private Wire select;
	private Wire o;
	
	// This is the cell interface that can be looked up by the macro builder
	public static CellInterface[] cell_interface =
	{ 	in("d0", 64),
		in("d1", 64),
		in("d2", 64),
		in("d3", 64),
		in("d4", 64),
		in("d5", 64),
		in("d6", 64),
		in("d7", 64),
		in("d8", 64),
		in("d9", 64),
		in("d10", 64), 
		in("d11", 64),
		in("d12", 64),
		in("d13", 64),
		in("d14", 64),
		in("d15", 64),
		in("d16", 64),
		in("d17", 64),
		in("d18", 64),
		in("d19", 64),
		in("d20", 64),
		in("d21", 64),
		in("d22", 64),
		in("d23", 64),
		in("d24", 64),
		in("d25", 64),
		in("d26", 64),
		in("d27", 64),
		in("d28", 64),
		in("d29", 64),
		in("d30", 64),
		in("d31", 64),
		in("sel", 5), // Note selector width must match parameters!
		out("o", 64)
	};
	
	public Mux32To1( Node parent,			// Hierarchy Parent
			   Wire data[], 	// The cell inputs
			   Wire select,
			   Wire o) { 	// The cell output
    this(parent, data, select, o, null); 	// calls the full constructor
	}
	
	public Mux32To1( Node parent,			// Hierarchy Parent
			   Wire data[], 	// The cell inputs
			   Wire select,
			   Wire o,
			   String name ) { 	// The instance name (optional)
    
    // Call superclass constructor
    super(parent, name);
    
    // The loop reads exactly 32 entries, so a shorter data array throws
    // ArrayIndexOutOfBoundsException while the cell is built, and entries past index 31 are
    // ignored.
    for(int i = 0; i < 32; i++)
    	this.data[i] = connect("d" + Integer.toString(i), data[i]);    
    this.select = connect("sel", select);
    this.o = connect("o", o);
    
    // Disabling the clock method and enabling propagate makes the cell purely combinational: the
    // output is produced only through propagate, with no register stage.
    clockMethodIsDisabled(true);
    propagateMethodIsDisabled(false);
	}
	
	
	 /**
	  * Returning true selects the propagate method below as the simulation model.
	  */
	 protected boolean defaultSimulationModelIsBehavioral() { return(true); }

     public final void propagate() {
    	 
    	 // The 5-bit select is read as an int, so a select of 0b00101 reads as 5 and copies
    	 // data[5] to o; every case behaves like o.putL(this, data[sel].getL(this)).
    	 switch(select.get(this)) {
    	 case 0: 	o.putL(this, data[0].getL(this));
    	 			break;
    	 case 1:	o.putL(this, data[1].getL(this));
    	 			break;
    	 case 2:	o.putL(this, data[2].getL(this));
    	 			break;
    	 case 3:	o.putL(this, data[3].getL(this));
    	 			break;
    	 case 4:	o.putL(this, data[4].getL(this));
    	 			break;
    	 case 5:	o.putL(this, data[5].getL(this));
    	 			break;
    	 case 6:	o.putL(this, data[6].getL(this));
    	 			break;
    	 case 7:	o.putL(this, data[7].getL(this));
    	 			break;
    	 case 8:	o.putL(this, data[8].getL(this));
    	 			break;
    	 case 9:	o.putL(this, data[9].getL(this));
    	 			break;
    	 case 10:	o.putL(this, data[10].getL(this));
    	 			break;
    	 case 11:	o.putL(this, data[11].getL(this));
    	 			break;
    	 case 12:	o.putL(this, data[12].getL(this));
    	 			break;
    	 case 13:	o.putL(this, data[13].getL(this));
    	 			break;
    	 case 14:	o.putL(this, data[14].getL(this));
    	 			break;
    	 case 15:	o.putL(this, data[15].getL(this));
    	 			break;
    	 case 16:	o.putL(this, data[16].getL(this));
    	 			break;
    	 case 17:	o.putL(this, data[17].getL(this));
    	 			break;
    	 case 18:	o.putL(this, data[18].getL(this));
    	 			break;
    	 case 19:	o.putL(this, data[19].getL(this));
    	 			break;
    	 case 20:	o.putL(this, data[20].getL(this));
    	 			break;
    	 case 21:	o.putL(this, data[21].getL(this));
    	 			break;
    	 case 22:	o.putL(this, data[22].getL(this));
    	 			break;
    	 case 23:	o.putL(this, data[23].getL(this));
    	 			break;
    	 case 24:	o.putL(this, data[24].getL(this));
    	 			break;
    	 case 25:	o.putL(this, data[25].getL(this));
    	 			break;
    	 case 26:	o.putL(this, data[26].getL(this));
    	 			break;
    	 case 27:	o.putL(this, data[27].getL(this));
    	 			break;
    	 case 28:	o.putL(this, data[28].getL(this));
    	 			break;
    	 case 29:	o.putL(this, data[29].getL(this));
    	 			break;
    	 case 30:	o.putL(this, data[30].getL(this));
    	 			break;
    	 case 31:	o.putL(this, data[31].getL(this));
    	 			break;
    	 // Unreachable for a 5-bit select; if it is hit, only a message is printed and o is not
    	 // written, so it keeps whatever value it last held.
    	 default:	System.err.println("A 5-bit wire should not be able to carry a value outside the range 0 to 31.");
    	 			break;
    	 }
     }

}

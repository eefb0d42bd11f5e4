/*
 * Top-level chip cell: declares seven ports (a 64-bit memory data input, two clocks, a one-bit
 * power-on reset, a 64-bit address output, a 64-bit data output and a one-bit write strobe), binds
 * each port to the caller's wire, and builds a single IntegerUnit that receives those same wires,
 * so this cell adds no logic of its own.
 */
package com.renbedex.sparc.sputnik;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.sputnik.iu.IntegerUnit;

/**
 * Sputnik SPARC I
 */
public class FullChip extends Logic {

    private static final String CHIP_RELEASE = "Sputnik004";

    // The integer unit
    private IntegerUnit iu;


	/**
	 * Port names here must match the strings passed to connect in the constructor; widths are in
	 * bits.
	 */
	public static CellInterface[] cell_interface = {
			in( "MEMORY2DATAPATHdata" , 64 ),
			clk( "OFFCHIP2CONTROLclk" ),
			clk( "OFFCHIP2DATAPATHclk" ),
			in( "POR" , 1 ),

			out( "ALIGNEDMUX2MEMORYaddress" , 64 ),
			out( "DATAPATH2MEMORYdata" , 64 ),
			out( "CONTROL2MEMORYwrite" , 1 )
    };

    // Constructor
    public FullChip( Node parent, String instance, Wire memoryData, Wire controlClock, Wire datapathClock, Wire por,
                     Wire aligned2MemoryAddress, Wire datapath2MemoryData, Wire control2MemoryWrite ) {
        super( parent, instance );

        // connect the complete, explicit port set the designer uses
        connect( "MEMORY2DATAPATHdata", memoryData );
        connect( "OFFCHIP2CONTROLclk", controlClock );
        connect( "OFFCHIP2DATAPATHclk", datapathClock );
        connect( "POR", por );
        connect( "ALIGNEDMUX2MEMORYaddress", aligned2MemoryAddress );
        connect( "DATAPATH2MEMORYdata", datapath2MemoryData );
        connect( "CONTROL2MEMORYwrite", control2MemoryWrite );

        // Map the internal wiring...
        iu = new IntegerUnit( this, "iu", 
                memoryData, controlClock, datapathClock, por, aligned2MemoryAddress, datapath2MemoryData, control2MemoryWrite );
    }

    /**
     * Gives access to the integer unit built by the constructor.
     */
    public IntegerUnit getIntegerUnit() {
        return iu;
    }

    public String getChipRelease() {
        return CHIP_RELEASE;
    }
}

package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.Logic.Modules.DECODERS;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.sputnik.modules.Multiplexers;

/**
 * Register file of 32 registers of 64 bits each. It has two read ports addressed by
 * read_register_1 and read_register_2, and a third read port addressed by write_register. Register
 * 0 is a constant zero.
 */
public class RRegisters extends Logic {
	/**
	 * The number of registers.
	 */
    private final int NUMBER_OF_REGISTERS = 32;
    
    /**
     * This array contains the intermediate wires carrying
     * clock enable signals for each register, driven by the
     * decoder on the write-register select.
     */
    private Wire[] clockEnables;
    /**
     * The array containing the wires dispersing the output
     * of each register.
     */
    private Wire[] registers;
    /**
     * The write-register select, which also drives the
     * selector of the read_data_3 multiplexer.
     */
    private Wire writeRegister;
    
    public static CellInterface[] cell_interface =
    { 	in("read_register_1", 5),
    	in("read_register_2", 5),
    	in("write_register", 5),
    	in("write_data", 64),
    	in("reg_write", 1),
    	
    	out("read_data_1", 64),
    	out("read_data_2", 64),
    	out("read_data_3", 64),
    	
    	clk("OFFCHIP2DATAPATHclk")
    		};

    
    public RRegisters( Node parent,			// Hierarchy Parent
			    Wire read_register_1, 	// The cell input
			    Wire read_register_2,
			    Wire write_register,
			    Wire write_data,
			    Wire reg_write,
			    Wire read_data_1, 	// The cell outputs
			    Wire read_data_2,
			    Wire read_data_3,
			    Wire clk ) 			// The clock signal
	{
		// Call superclass constructor
		super(parent);

		// Connect up the inputs, outputs and clock.
		connect("read_register_1",read_register_1);
		connect("read_register_2",read_register_2);
		connect("write_register",write_register);
		connect("write_data",write_data);
		connect("reg_write",reg_write);
		
		connect("read_data_1",read_data_1);
		connect("read_data_2",read_data_2);
		connect("read_data_3",read_data_3);
		
		connect("OFFCHIP2DATAPATHclk",clk);
		
		// Both arrays are indexed by register number 0..31, which is the range of the 5-bit
		// register selects.
		clockEnables = new Wire[NUMBER_OF_REGISTERS];
		registers = new Wire[NUMBER_OF_REGISTERS];
		this.writeRegister = write_register;
		
		// Register 0 always reads as zero
		clockEnables[0] = wire(1);
		registers[0] = wire(64);
		// Register 0 has no regce, so a write addressed to it changes nothing and it still reads
		// as zero.
		constant_o(registers[0], 0L, "g0");
		for (int count=1; count<NUMBER_OF_REGISTERS; count++) {
			clockEnables[count] = wire(1);
			registers[count] = wire(64);
			// A register loads write_data on clk only when reg_write is high and the decoder
			// output for this index is high.
			regce_o(clk, write_data, and(reg_write,clockEnables[count]),registers[count]);
		}
		
		DECODERS.decoder(this, write_register, clockEnables);
		Multiplexers.multiplexer(this, registers, read_register_1, read_data_1, "read_data_1");
		Multiplexers.multiplexer(this, registers, read_register_2, read_data_2, "read_data_2");
		// read_data_3 shows the current contents of the destination register, so its value before
		// the write lands.
		Multiplexers.multiplexer(this, registers, this.writeRegister, read_data_3, "read_data_3");
		
		
		
 	}

}

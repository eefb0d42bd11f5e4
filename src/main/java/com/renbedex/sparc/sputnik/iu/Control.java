/*
 * Control unit built as a Moore machine: a 4-bit state register, next-state logic fed by
 * product_valid and the 32-bit instruction, and output logic that derives fifteen control signals
 * from the state alone. The constructor binds each external port and groups the wires into ordered
 * input and output arrays. It then creates the shared currentState and excitation wires before the
 * three sub-cells, so each sub-cell can be connected to them. The next-state logic drives
 * excitation, the state memory stores it on clk, and both logic blocks read currentState.
 */
package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.sputnik.fsm.Moore;

/**
 * The piece which identifies what the instruction is and how to process it.
 */
public final class Control extends Moore {

    /**
     * The control component is a finite state machine
     */
    public Control( Node parent, String instance,
                    Wire clk, Wire reset, Wire product_valid, 
                    Wire instruction, Wire load_multiplier, Wire reg_write, Wire mul_n_iu, 
                    Wire control2MultiplierControlStartSignal, Wire control2WriteDataMuxsel, Wire control2SecondOperandDmuxsel,
                    Wire control2TrapIllegalInstruction, Wire control2CCRce, Wire control2PCwrite, Wire control2PCSRCMUXsel, 
                    Wire control2IRwrite, Wire control2AlignedMUXiord, Wire control2NPCSRCMUXsel, 
                    Wire control2DMUXsel, Wire control2MemoryWrite ) {
        // The Moore base only places and names the cell; the inherited FSM fields stay null until
        // they are assigned below.
        super( parent, instance );

        // Each name must match an entry in cell_interface, where its width is declared.
        connect("OFFCHIP2CONTROLclk", clk);
        connect("reset", reset);
        connect("product_valid", product_valid);
        connect("INSTRUCTIONPATH2CONTROLinstruction", instruction);
        connect("load_multiplier", load_multiplier);
        connect("reg_write", reg_write);
        connect("MULnIU", mul_n_iu);
        connect("CONTROL2MULTIPLIERCONTROLstartsignal", control2MultiplierControlStartSignal);
        connect("CONTROL2WRITEDATAMUXsel", control2WriteDataMuxsel);
        connect("CONTROL2SECONDOPERANDDMUXsel", control2SecondOperandDmuxsel);
        connect("CONTROL2TRAPillegalinstruction", control2TrapIllegalInstruction);
        connect("CONTROL2CCRce", control2CCRce);
        connect("CONTROL2PCwrite", control2PCwrite);
        connect("CONTROL2PCSRCMUXsel", control2PCSRCMUXsel);
        connect("CONTROL2IRwrite", control2IRwrite);
        connect("CONTROL2ALIGNEDMUXiord", control2AlignedMUXiord);
        connect("CONTROL2NPCSRCMUXsel", control2NPCSRCMUXsel);
        connect("CONTROL2DMUXsel", control2DMUXsel);
        connect("CONTROL2MEMORYwrite", control2MemoryWrite);
        
        // product_valid goes first so that, after concatenation in the next-state logic, it sits
        // at bit 32 above the 32 instruction bits, filling the 33-bit input port.
        inputs = new Wire[] { product_valid, instruction };
        // ControlOutputLogic receives the wires in this order; their widths add up to 20 bits
        // (three 2-bit selects, one 3-bit select and eleven single bits).
        outputs = new Wire[] { control2MemoryWrite, control2DMUXsel, control2NPCSRCMUXsel, control2AlignedMUXiord, control2IRwrite,
                               control2PCSRCMUXsel, control2PCwrite, control2CCRce, control2TrapIllegalInstruction, control2SecondOperandDmuxsel,
                               control2WriteDataMuxsel, control2MultiplierControlStartSignal, mul_n_iu, reg_write, load_multiplier };
        
        // Instantiate the wire which represent the current state
        currentState = wire(4);
        
        // Instantiate the excitation wire 
        excitation = wire(4);
        
        // Map the combinational next state logic
        nextStateLogic = new ControlNextStateLogic( this, inputs, currentState, excitation );
        
        // Map the state memory
        stateMemory = new ControlStateMemory(this, clk, reset, excitation, currentState);
        
        // Map the combinational output logic
        outputLogic = new ControlOutputLogic(this, currentState, outputs);      
    }
    
    /**
     * Declared widths must agree with the wires passed in; instruction is 32 bits so that,
     * together with product_valid, it fills the 33-bit input of ControlNextStateLogic.
     */
    public static CellInterface [] cell_interface = {
            clk("OFFCHIP2CONTROLclk"), 
            in("reset", 1), 
            in("product_valid", 1), 
            in("INSTRUCTIONPATH2CONTROLinstruction", 32), 
            out("load_multiplier", 1), 
            out("reg_write", 1), 
            out("MULnIU", 1),
            out("CONTROL2MULTIPLIERCONTROLstartsignal", 1), 
            out("CONTROL2WRITEDATAMUXsel", 3), 
            out("CONTROL2SECONDOPERANDDMUXsel", 2), 
            out("CONTROL2TRAPillegalinstruction", 1), 
            out("CONTROL2CCRce", 1),
            out("CONTROL2PCwrite", 1), 
            out("CONTROL2PCSRCMUXsel", 1), 
            out("CONTROL2IRwrite", 1),
            out("CONTROL2ALIGNEDMUXiord", 1),
            out("CONTROL2NPCSRCMUXsel", 2),
            out("CONTROL2DMUXsel", 2), 
            out("CONTROL2MEMORYwrite", 1)};
}

package com.renbedex.sparc.sputnik.iu;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.CellInterface;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.SimulatorCallback;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.fss.event.IllegalInstructionExceptionEvent;
import com.renbedex.sparc.fss.event.IllegalInstructionExceptionListener;

/**
 * Integer Unit of the SPARC microprocessor.
 */
public class IntegerUnit
    extends Logic implements SimulatorCallback
{

    /**
     * The user-supplied listener for illegal instruction exception events.
     */
    private IllegalInstructionExceptionListener illegalInstructionExceptionListener;
    
    /**
     * Last observed level of the illegal instruction trap signal.
     */
    private boolean illegalInstructionException;

    /**
     * The reset vector address
     */
    static private final long RSTVADDR = 0;

    /**
     * IU Connections:
     */
    private SetHi setHi;
    private Multiplier multiplicationHardware;
    private Adder additionHardware;
    private Adder pcIncrementer;
    private LogicUnit lu;
    private ShiftUnit su;
    private RRegisters registerFile;
    private Control control;
    private DoublewordAlignedMux2To1 alignedMux;
    private Demultiplexer64Bit4Output readData1Demultiplexer, readData2Demultiplexer;
    private CCR conditionCodesRegister;

    /**
     * IU Wires
     */
    // INTERNAL IU WIRES
	
    private Wire dmux2MultiplierMultiplicand,
                 dmux2MultiplierMultiplier;
                 
    // data to write back to one of the registers
    private Wire mux2RegisterFileWriteData;

    // product valid from mult		   
    private Wire product_valid;
	
    // other multiplication things
    private Wire load_multiplier,		// if control should load the multiplier
                 reg_write,			// register file write enable
                 controlProductRegister,
                 control2MultiplierControlStartSignal;		// if multiplication should go

    private Wire adder2WriteDataMuxSum;  // sum from adder
    private Wire adder2CCRCarry;
    private Wire multiplier2WriteDataMuxProduct;
    private Wire control2WriteDataMuxSel;        // select bits of WriteDataMux
    private Wire control2SecondOperandDmuxSel;
    private Wire registerFile2DmuxOperand1;
    private Wire dmux2AdderAddend1;	   
    private Wire control2TrapIllegalInstruction;  // illegal instruction trap
    private Wire ccr2AdderCarry;
    private Wire control2CCRCE;
 
    private Wire npc2MemoryAddress;
    private Wire control2PCWrite; 
    private Wire pcIncrementer2nPCSrcMuxAddress;
    private Wire pcIncrementer2TrapUnsignedIntegerOverflow;
    private Wire control2PCSrcMuxSel;             // select bits of PCSrcMux
    private Wire pcSrcMux2PCAddress;
    private Wire npcSrcMux2nPCAddress;            // input Src signal to nPC reg
    private Wire secondOperandDmux2AdderAddend;   
    private Wire twoInstructionMux2IRInstruction; // an IR instruction 
    private Wire control2IRWrite;
    private Wire instruction;                     // The inst word  
    private Wire pc2MemoryAddress;
    private Wire control2AlignedMuxIOrD;
    private Wire control2nPCSrcMuxSel;            // select bits of nPCSrcMux
	
    private Wire dmux2LogicUnitA,
                  setHi2WriteDataMuxData,
                  logicUnit2WriteDataMuxLUOut;

    private Wire control2DmuxSel;           // select for readData1Demultiplexer
    private Wire dmux2ShiftUnitInputData;   
    private Wire shiftUnit2WriteDataMuxResult;

    private Wire registerFile2SecondOperandMuxData, signExt2SecondOperandMuxData;
    private Wire secondOperandMux2DmuxData;
    private Wire dmux2LogicUnitB;

    /**
     * There are two clocks. The IR, PC, nPC and register file use the datapath clock, while the
     * multiplier, control and CCR use the control clock.
     */
    public static CellInterface[] cell_interface = {
        in("MEMORY2DATAPATHdata", 64),              // for main memory
        clk("OFFCHIP2CONTROLclk"),
        clk("OFFCHIP2DATAPATHclk"), 	                // datapath clock
        in("reset", 1),			            // reset
            
        out("ALIGNEDMUX2MEMORYaddress", 64),
        out("DATAPATH2MEMORYdata", 64),                 // data in to main mem
        out("CONTROL2MEMORYwrite", 1)               // .wr sig out
    };


public IntegerUnit(Node p, String name,
                   Wire memDataInWire,
                   Wire controlClock,
                   Wire datapathClock,
                   Wire resetI_wire,
                   Wire address_wr_out,
                   Wire D_writeData, Wire wr_out) {
    // Port names below must match cell_interface exactly, or connect() cannot bind them.
    super(p, name);
		
    //  Datapath inputs
    connect("MEMORY2DATAPATHdata", memDataInWire);
    connect("OFFCHIP2CONTROLclk", controlClock);
    connect("OFFCHIP2DATAPATHclk", datapathClock);
    connect("reset", resetI_wire);

    //  Datapath outputs
    connect("ALIGNEDMUX2MEMORYaddress", address_wr_out);
    connect("DATAPATH2MEMORYdata", D_writeData);
    connect("CONTROL2MEMORYwrite", wr_out);

    // Declare wires by size; nc() = not connected
    dmux2MultiplierMultiplicand = wire(64);	// dmux2Multiplicand data (rS1)
    dmux2MultiplierMultiplier = wire(64);	// dmux2Multiplier data (rS2)
    mux2RegisterFileWriteData = wire(64);	// mux2 to RF
    product_valid = wire(1);
    load_multiplier = wire(1);
    reg_write = wire(1);
    controlProductRegister = wire(1);
    control2MultiplierControlStartSignal = wire(1);		// control start mult
    adder2WriteDataMuxSum = wire(64);
    adder2CCRCarry = wire(1);
    multiplier2WriteDataMuxProduct = wire(64);
    // These 3 bits select one of eight WriteDataMux inputs: 0 is the sum, 1 the product, 2 the PC,
    // 3 memory data, 4 SETHI, 5 the logic unit, 6 the shift result and 7 zero.
    control2WriteDataMuxSel = wire(3);            // WriteDataMux select
    control2SecondOperandDmuxSel = wire(2);       // 2-bit dmux2-select
    registerFile2DmuxOperand1 = wire(64);
    dmux2AdderAddend1 = wire(64);                 // 1st addend to adder
    // These nc wires are driven but feed no other cell here. simulatorUpdate still reads the trap
    // and overflow signals.
    control2TrapIllegalInstruction = nc(1);
    ccr2AdderCarry = nc(1);
    control2CCRCE = wire(1);                      // CCR Clock Enable
    npc2MemoryAddress = wire(64);
    // One enable drives both PC and nPC, so the two registers always load together on the same
    // datapath clock edge.
    control2PCWrite = wire(1);
    pcIncrementer2nPCSrcMuxAddress = wire(64);
    pcIncrementer2TrapUnsignedIntegerOverflow = nc(1);
    // On PCSrcMux, 0 loads RSTVADDR | 0x20 and 1 loads nPC. With RSTVADDR at 0, input 0 is 0x20.
    control2PCSrcMuxSel = wire(1);                // 1-bit mux2-select
    pcSrcMux2PCAddress = wire(64);
    npcSrcMux2nPCAddress = wire(64);
    secondOperandDmux2AdderAddend = wire(64);     // 2nd adder addend input
    twoInstructionMux2IRInstruction = wire(32);
    control2IRWrite = wire(1);                    // IR write enable
    instruction = wire(32);                       // The inst (32 bits) word out to control
    // PC bit 2 picks which half of the 64-bit memory word reaches the IR: 0 picks bits 63..32 and
    // 1 picks bits 31..0. For example, PC 0x24 has bit 2 set and takes the lower word.
    pc2MemoryAddress = wire(64);
    control2AlignedMuxIOrD = wire(1);
    // On nPCSrcMux, 0 gives RSTVADDR | 0x24, 1 gives nPC + 4, 2 gives the adder sum and 3 gives
    // zero.
    control2nPCSrcMuxSel = wire(2);               // nPCMux 2-bit mux2-select

    setHi2WriteDataMuxData = wire(64);		// SETHI shift data path
    dmux2LogicUnitA = wire(64);			// lu operand A path
    logicUnit2WriteDataMuxLUOut = wire(64);	// LU output to mux2
    control2DmuxSel = wire(2);    			// selector signal to dmux2s
    dmux2ShiftUnitInputData = wire(64);		// shift ops data
    shiftUnit2WriteDataMuxResult = wire(64);
    registerFile2SecondOperandMuxData = wire(64);   // rS2 to SecondOperandMux
    // Instruction bit 13 selects register data when 0 and this extended immediate when 1. A 13-bit
    // immediate of 0x1FFF extends to all ones, which is -1.
    signExt2SecondOperandMuxData = wire(64);    // rS2 immed data to SecondOperandMux
    secondOperandMux2DmuxData = wire(64);   // SecondOperandMux output
    dmux2LogicUnitB = wire(64);			// lu operand B path

    //************************************************************************
    // Instantiate IU Components
    //************************************************************************
	
    multiplicationHardware =
	    new Multiplier(this, "multiplicationHardware", 
                               dmux2MultiplierMultiplicand, 
                               dmux2MultiplierMultiplier, 
                               controlClock, 
                               resetI_wire,
			                   load_multiplier, 		// if we should load
			                   controlProductRegister,
			                   control2MultiplierControlStartSignal,		// if we should mult
			                   multiplier2WriteDataMuxProduct,
			                   product_valid);
			
    // The adder's carry out goes only to the CCR. The CCR carry output is not fed back into this
    // adder.
    additionHardware =
        new Adder(this, dmux2AdderAddend1,
                      secondOperandDmux2AdderAddend,
                      adder2WriteDataMuxSum,
                      adder2CCRCarry);
			
    // PC Incrementer adds nPC + 0x4
    pcIncrementer = new Adder(this, npc2MemoryAddress,
                              constant(64,0x0000000000000004L),
                              pcIncrementer2nPCSrcMuxAddress,
                              pcIncrementer2TrapUnsignedIntegerOverflow);
			
    // 2ND OPERAND: instruction bit 13 selects register data or the sign-extended immediate
    mux_o(registerFile2SecondOperandMuxData,
            signExt2SecondOperandMuxData,
            instruction.gw(13),
            secondOperandMux2DmuxData, "SecondOperandMux");
									    		
    // Operand A comes from readData1Demultiplexer output 2 and operand B from
    // readData2Demultiplexer output 2.
    lu = new LogicUnit(this, dmux2LogicUnitA,
                       dmux2LogicUnitB,
                       logicUnit2WriteDataMuxLUOut);
    
    // Instruction bits 5..0 give a shift count from 0 to 63, which covers the 64-bit operand.
    su = new ShiftUnit(this, dmux2ShiftUnitInputData,
                       instruction.range(5,0),
                       shiftUnit2WriteDataMuxResult);	
			       
    // ID Data path
    // Select the upper or lower instruction word of the doubleword based on bit 2 of the PC
    mux_o( memDataInWire.range(63,32),
            memDataInWire.range(31,0),
            pc2MemoryAddress.gw(2),
            twoInstructionMux2IRInstruction,
            "TwoInstructionMux");

    // IR Register gets the selected instruction word
    regce_o(datapathClock,twoInstructionMux2IRInstruction,
            control2IRWrite,
            instruction, "IR");
			
    //----------------------------------------------------------------------						  
    // Sign-extend the 13-bit immediate
    signExtend_o(instruction.range(12,0), signExt2SecondOperandMuxData );
    
    // SetHi receives the 22-bit field in instruction bits 21..0.
    setHi = new SetHi(this, instruction.range(21,0), setHi2WriteDataMuxData);
    			
    //REGISTERS
    registerFile = new RRegisters(this, instruction.range(18,14),
			                      instruction.range(4,0),
			                	  instruction.range(29,25),
			                   	  mux2RegisterFileWriteData,
			                   	  reg_write,
			                   	  registerFile2DmuxOperand1,
			                   	  registerFile2SecondOperandMuxData,
			                   	  D_writeData,
			                   	  datapathClock);
			
    // Arguments are positional wires, so this order must match the Control constructor's parameter
    // order.
    control = new Control(this, 
                          "control",
                          controlClock,
                          resetI_wire,
                          product_valid,
                          instruction,
                          load_multiplier,
                          reg_write,
                          controlProductRegister,
                          control2MultiplierControlStartSignal,
                          control2WriteDataMuxSel,
                          control2SecondOperandDmuxSel,
                          control2TrapIllegalInstruction,
                          control2CCRCE,
                          control2PCWrite,
                          control2PCSrcMuxSel,
                          control2IRWrite,
                          control2AlignedMuxIOrD,
                          control2nPCSrcMuxSel,
                          control2DmuxSel,
                          wr_out);
			
    // READ DATA DEMUXES: the select wire chooses which of the 4 outputs receives the data
    readData1Demultiplexer = new Demultiplexer64Bit4Output(this, control2DmuxSel,
                                                           registerFile2DmuxOperand1,
                                                           dmux2AdderAddend1,
                                                           dmux2MultiplierMultiplicand,
                                                           dmux2LogicUnitA,
                                                           dmux2ShiftUnitInputData);	
    // Output 3 is left unconnected, so select 3 discards the second operand.
    readData2Demultiplexer = new Demultiplexer64Bit4Output(this, control2SecondOperandDmuxSel,
                                                           secondOperandMux2DmuxData,
                                                           secondOperandDmux2AdderAddend,
                                                           dmux2MultiplierMultiplier,
                                                           dmux2LogicUnitB,
                                                           nc(64));
			
    // WriteDataMux selects the data written back to the register file
    mux_o(adder2WriteDataMuxSum,
            multiplier2WriteDataMuxProduct,
            pc2MemoryAddress,
            memDataInWire,
            setHi2WriteDataMuxData,
            logicUnit2WriteDataMuxLUOut,
            shiftUnit2WriteDataMuxResult,
            constant(64,0L),
            control2WriteDataMuxSel, 
            mux2RegisterFileWriteData,
            "WriteDataMux");			// mux name, not actual mux select wire
			
    // CCR updates on the control clock only while control2CCRCE is high, and resetI_wire resets
    // it.
    conditionCodesRegister =
	    new CCR(this,
                controlClock,
                adder2CCRCarry,
                control2CCRCE,
                resetI_wire,
                ccr2AdderCarry);
			
    // PCSrcMux input0: RSTVADDR + 0x20
    //          input1: nPC
    mux_o(constant(64, RSTVADDR | 0x20L),
            npc2MemoryAddress,
            control2PCSrcMuxSel,
            pcSrcMux2PCAddress,
            "PCSrcMux");
			
    // nPCSrcMux input0: RSTVADDR + 0x24
    //           input1: pcIncrementer2nPCSrcMuxAddress
    //           input2: adder2WriteDataMuxSum
    //           input3: zero
    mux_o(constant(64, RSTVADDR | 0x24L),
            pcIncrementer2nPCSrcMuxAddress,
            adder2WriteDataMuxSum,
            constant(64, 0x0000000000000000L),
            control2nPCSrcMuxSel,
            npcSrcMux2nPCAddress,
            "nPCSrcMux");
			
    // Program counter register (PC)
    regce_o(datapathClock, pcSrcMux2PCAddress,
            control2PCWrite,
            pc2MemoryAddress,
            "PC");

    // Next program counter register (nPC)
    regce_o(datapathClock, npcSrcMux2nPCAddress,
            control2PCWrite,
            npc2MemoryAddress,
            "nPC");	

    // Address to memory:
    //        0   PC
    //        1   adder2WriteDataMuxSum
    alignedMux = new DoublewordAlignedMux2To1(this,pc2MemoryAddress,
                                              adder2WriteDataMuxSum,
                                              control2AlignedMuxIOrD, address_wr_out);
						 
    // This seeds the last observed trap level, so simulatorUpdate reports only changes after
    // construction.
    illegalInstructionException = control2TrapIllegalInstruction.getB(this);

} // IntegerUnit(Node,String,Wire,Wire,Wire,Wire,Wire,Wire,Wire)

/**
 * Empty, so a simulator reset does not clear the stored trap level.
 */
public void simulatorReset() {
}

public void simulatorRefresh(int cycle,int phase) {
}

public void simulatorUpdate(int cycle,int phase) {

    // An event fires only when the level differs from the one last seen. A level that stays the
    // same sends nothing.
    boolean newError = control2TrapIllegalInstruction.getB(this);
    if (newError != illegalInstructionException) {
        // Toggling is equivalent to assigning newError here, because the two values are known to
        // differ.
        illegalInstructionException = !illegalInstructionException;
        String location = control2TrapIllegalInstruction.getSourceCell().getFullNameNoTestBench();
        if (illegalInstructionException) {
            // A listener must be set before the first change, because the send methods call it
            // directly.
            sendControl2TrapIllegalInstructionGoesHighEvent(location, cycle, phase);
        } else {
            sendControl2TrapIllegalInstructionGoesLowEvent(location, cycle, phase);
        }
    }


    // This is checked after every update. With assertions disabled, an overflow of nPC + 4 goes
    // unreported.
    assert !pcIncrementer2TrapUnsignedIntegerOverflow.getB(this)
:"nPC + 4 resulted in unsigned integer overflow";
}

/**
 * Sets the listener to be notified when the illegal instruction trap
 * signal changes.
 * @param listener
 */
public void setIllegalInstructionExceptionListener(IllegalInstructionExceptionListener listener) {
    // Only one listener is held, and a new call replaces the previous one.
    illegalInstructionExceptionListener = listener;
}

public static long getRstvAddr() {
    // The reset vectors built from this value are therefore 0x20 for the PC and 0x24 for the nPC.
    return RSTVADDR;
}

private void sendControl2TrapIllegalInstructionGoesHighEvent (String location,
                                                             int cycle,
                                                             int phase){
    illegalInstructionExceptionListener.illegalInstructionExceptionDetected(new IllegalInstructionExceptionEvent(this,location,cycle,phase));
}

private void sendControl2TrapIllegalInstructionGoesLowEvent (String location,
                                                              int cycle,
                                                              int phase){
    illegalInstructionExceptionListener.illegalInstructionExceptionNotDetected(new IllegalInstructionExceptionEvent(this,location,cycle,phase));
}

} // IntegerUnit

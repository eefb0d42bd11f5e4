package com.renbedex.sparc.fss.model;

import byucc.jhdl.Logic.Logic;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.TestBench;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.fss.model.assertion.TestBenchView;
import com.renbedex.sparc.sputnik.FullChip;

/**
 * Drives the chip's memory bus from an AddressSpace and runs the power-on reset sequence on POR.
 */
public class FullChipTestBench extends Logic
	implements TestBench
{
	// Wires to the full chip design under verification.
	private FullChip fullChip;
	private Wire
		Memory2Datapathdata     = wire(64, "MEMORY2DATAPATHdata"),
		phi1                    = wire(1, "phi1"),
		phi2                    = wire(1, "phi2"),
		POR                     = wire(1, "POR"),
		AlignedMux2Memoryaddress  = wire(64, "ALIGNEDMUX2MEMORYaddress"),
		Datapath2Memorydata     = wire(64, "DATAPATH2MEMORYdata"),
		Control2Memorywrite     = wire(1, "CONTROL2MEMORYwrite");
	
	private AddressSpace primaryAddressSpace;
	
	private MemoryViewTableModel memoryViewTableModel;
	
	private long randomData;
	private boolean randomResetWire;
	private TestBenchView testBenchView;
	
	private boolean wasLowAfterResetPhi2;

	public FullChipTestBench(Node parent, String name)
	{
		super(parent, name);
		
		// The two patterns are complementary, so at any step exactly one of phi1 and phi2 is high.
		clockDriver(phi1, "10");
		clockDriver(phi2, "01");
		
		// Instantiate a design under test.
		fullChip = new FullChip(this, "fullChip",
			Memory2Datapathdata,
			phi1,
			phi2,
			POR,
			AlignedMux2Memoryaddress,
			Datapath2Memorydata,
			Control2Memorywrite);
		
		primaryAddressSpace = new AddressSpace();
		
		memoryViewTableModel = new MemoryViewTableModel(primaryAddressSpace);
		memoryViewTableModel.updateFromAddressSpace();
		
		// Random values driven onto the data bus and the reset wire at reset.
		// The range is shifted down by 2^63, since Math.round saturates at Long.MAX_VALUE; the
		// bit patterns cover the whole 64-bit range either way.
		randomData = Math.round(Math.floor(Math.random() * Math.pow(2.0, 64.0)) - Math.pow(2.0, 63.0));
		// floor of random times 2 is 0 or 1, so this is an even coin flip.
		randomResetWire = Math.round(Math.floor(Math.random() * 2.0)) == 1;
		
		testBenchView = new TestBenchView();
		
		// Set once phi2 has been seen low after reset was released.
		wasLowAfterResetPhi2 = false;
	}
	
	/**
	 * Starts the design from arbitrary bus and reset values. It clears both view flags and the
	 * low-phi2 flag so the sequence in clock() must be observed again.
	 */
	public final void reset()
	{
		wasLowAfterResetPhi2 = false;
		
		Memory2Datapathdata.putL(this, randomData);
		
		// The IntegerUnit should transition from an unknown state to a known
		// state when it receives a reset.
		POR.putB(this, randomResetWire);
		
		testBenchView.hasBeenAssertedResetWire(false);
		testBenchView.hasSeenPositiveEdgeAfterResetPhi2(false);
	}
	
	public final void clock()
	{
		// Every clock reads the doubleword at the current address. A misaligned address throws out
		// of clock(), and an unwritten one is filled with random bytes.
		final int totalClockEdges = getSystem().getTotalClockCount();
		
		assert totalClockEdges >= 0 :
			"getTotalClockCount() returned a negative int";
		
		// Assert memory model behavior.
		Memory2Datapathdata.putL(this, primaryAddressSpace.readDoubleword(
				AlignedMux2Memoryaddress.getL(this)));
		
		// The read above comes first, so in a clock that also writes, the data bus carries the
		// contents from before this write.
		if (Control2Memorywrite.getB(this))
		{
			primaryAddressSpace.writeDoubleword(
				AlignedMux2Memoryaddress.getL(this),
				Datapath2Memorydata.getL(this));
		}
		
		// Assert reset wire behavior.
		// Reset is held on clocks 1 and 2 and released from clock 3 on.
		switch (totalClockEdges)
		{
		// Clock 0 keeps the random level, clocks 1 and 2 assert POR, and clock 3 onward holds it
		// low.
		case 0:
			// Never been reset.
			POR.putB(this, randomResetWire);
			break;
			
		case 1:
			// Reset.
			POR.put(this, 1);
			break;
			
		case 2:
			// Hold.
			POR.put(this, 1);
			break;
			
		// From here on, a rising phi2 edge is recognised only after phi2 has been sampled low. One
		// call sees phi2 either high or low, so the flag and the edge are never set in the same
		// clock.
		case 3:
			// Release.
			POR.put(this, 0);
			
			testBenchView.hasBeenAssertedResetWire(true);
			
			// Record a rising edge of phi2 after it has been low since
			// reset was released.
			
			if (!phi2.getB(this))
				wasLowAfterResetPhi2 = true;
			
			if (wasLowAfterResetPhi2 && phi2.getB(this))
				testBenchView.hasSeenPositiveEdgeAfterResetPhi2(true);
			
			break;
		
		// Same edge tracking as clock 3.
		default:
			// Reset behavior asserted and return to normal functioning.
			POR.put(this, 0);
			
			// Record a rising edge of phi2 after it has been low since
			// reset was released.
			
			if (!phi2.getB(this))
				wasLowAfterResetPhi2 = true;
			
			if (wasLowAfterResetPhi2 && phi2.getB(this))
				testBenchView.hasSeenPositiveEdgeAfterResetPhi2(true);
			
			break;
		}
	}
	
	/**
	 * Throws IllegalArgumentException if the program touches a protected byte.
	 */
	public void acceptProgram(ProcessImage processImage)
	{
		primaryAddressSpace.placeAbsoluteProgram(processImage);
	}
	
	/**
	 * Throws on a misaligned or protected address.
	 */
	public void acceptDoubleword(long address, long doubleword)
	{
		primaryAddressSpace.writeDoubleword(address, doubleword);
	}
	
	
	// Useful accessors.
	
	public FullChip getFullChip()
	{
		return fullChip;
	}
	
	public MemoryViewTableModel getMemoryViewTableModel()
	{
		return memoryViewTableModel;
	}
}

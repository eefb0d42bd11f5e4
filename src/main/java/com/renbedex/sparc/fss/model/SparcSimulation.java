/*
 * Wraps the full-chip test bench in a simulation system that loads programs and data into its
 * memory model, runs a chosen number of clock cycles, and passes illegal-instruction events from
 * the integer unit on to one registered listener. Programs and doublewords go through the test
 * bench into its address space, and run resets and then uses the count set by setCpuClockCycles.
 * Wire tracing works through the simulator callbacks: setWiresToTrace picks the wires,
 * simulatorUpdate records a first snapshot of every traced wire and afterwards only changed values
 * keyed by time, and simulatorRefresh empties the recorded data while keeping the wires.
 */
package com.renbedex.sparc.fss.model;

import byucc.jhdl.base.BV;
import byucc.jhdl.base.BVException;
import byucc.jhdl.base.Browser;
import byucc.jhdl.base.HWSystem;
import byucc.jhdl.base.Nameable;
import byucc.jhdl.base.SimulatorCallback;
import byucc.jhdl.base.Wire;
import byucc.jhdl.base.WireValueException;

import com.renbedex.sparc.fss.event.IllegalInstructionExceptionEvent;
import com.renbedex.sparc.fss.event.IllegalInstructionExceptionListener;
import com.renbedex.sparc.fss.event.SparcSimulationListener;
import com.renbedex.sparc.sputnik.iu.IntegerUnit;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public class SparcSimulation extends HWSystem
	implements SparcSimulationListener, Runnable, SimulatorCallback, Browser
{
	// The test bench around the design under verification.
	private FullChipTestBench fullChipTestBench;
	
	// Event and control firing.
	private IllegalInstructionExceptionListener illegalInstructionExceptionListener;
	
	/**
	 * Cycle count that run hands to cycle; it stays 0 until setCpuClockCycles is called.
	 */
	private long cpuClockCycles;
	
	// For signal activity snapshots.
	private boolean collectingSignalActivity;
	/**
	 * Each traced wire maps to its recorded values keyed by simulation time, and the skip-list
	 * keeps those keys in ascending order. Only the first value and later changes are stored, so
	 * values 0, 0, 1 at times 0, 1, 2 leave entries only at 0 and 2.
	 */
	private Map<Wire, ConcurrentSkipListMap<Long, Vector<Boolean>>> wiresToTrace;
	
	public SparcSimulation()
	{
		// The name given here must match the "fullChipTestBench/" prefix that setWiresToTrace uses
		// to look up wires.
		fullChipTestBench = new FullChipTestBench(this, "fullChipTestBench");
		System.out.println("done instantiating FullChipTestBench");
		
		// The integer unit reports to this object, which forwards each event to whatever listener
		// is registered at that moment.
		fullChipTestBench.getFullChip().getIntegerUnit().
			setIllegalInstructionExceptionListener(this);
		addSimulatorCallback(fullChipTestBench.getFullChip().getIntegerUnit());
		
		cpuClockCycles = 0;
		
		wiresToTrace = new Hashtable<Wire, ConcurrentSkipListMap<Long, Vector<Boolean>>>();
		
		addSimulatorCallback(this);
	}
	
	// IllegalInstructionExceptionListener implementation.
	
	public void illegalInstructionExceptionDetected(
		IllegalInstructionExceptionEvent e)
	{
		// The listener must have been set before an event arrives, because the field starts out
		// null.
		illegalInstructionExceptionListener.illegalInstructionExceptionDetected(e);
	}

	public void illegalInstructionExceptionNotDetected(
		IllegalInstructionExceptionEvent e)
	{
		illegalInstructionExceptionListener.illegalInstructionExceptionNotDetected(e);
	}
	
	// Listener registration.
	
	public void setSparcSimulationListener(SparcSimulationListener listener)
	{
		// Only the illegal-instruction role of the listener is stored, so this simply routes to
		// that setter.
		setIllegalInstructionExceptionListener(listener);
	}
	
	public void setIllegalInstructionExceptionListener(
		IllegalInstructionExceptionListener listener)
	{
		this.illegalInstructionExceptionListener = listener;
	}
	
	// Program and data loading.
	
	public void storeInstructions(ProcessImage processImage)
	{
		// The address space throws IllegalArgumentException if the image holds any of the
		// read-only bytes at offsets 0x20 through 0x2f from the reset-vector page.
		fullChipTestBench.acceptProgram(processImage);
	}
	
	public void storeDoubleword(long address, long data)
	{
		// This throws IllegalArgumentException when the address is not a multiple of 8, or when it
		// equals the reset-vector page base OR'ed with 0x20 or 0x28.
		fullChipTestBench.acceptDoubleword(address, data);
	}

	public void run()
	{
		System.out.println("starting simulation");
		// The reset happens before the range check, so a run with a refused count is still reset
		// before it throws.
		reset();
		
		// The mask passes only values from 0 through 2^31 − 1: 2,147,483,648 (0x80000000) sets a
		// masked bit, and any negative value sets the sign bit.
		if ((cpuClockCycles & 0xffffffff80000000L) != 0)
			throw new IllegalArgumentException("Greater than " + 
					"2,147,483,647 cycles are not supported.");
		
		// After the check above, this narrowing cast cannot change the value.
		cycle((int)cpuClockCycles);
	}
	
	// Simulation control.
	
	public void setCpuClockCycles(long cpuClockCycles)
	{
		// The rule that run() applies, checked here too, so that a refused count fails on the
		// caller's thread before any run starts.
		if ((cpuClockCycles & 0xffffffff80000000L) != 0)
			throw new IllegalArgumentException("Greater than " + 
					"2,147,483,647 cycles are not supported.");
		// Only values that pass the check are stored, so run's own check does not fail for them.
		this.cpuClockCycles = cpuClockCycles;
	}
	
	// Memory interface.
	
	public MemoryViewTableModel getMemoryViewTableModel()
	{
		// The model reads the same address space but is refilled only when updateFromAddressSpace
		// is called, so later loads do not show until then.
		return fullChipTestBench.getMemoryViewTableModel();
	}
	
	// IU interface.
	
	public long getRstvAddr()
	{
		// This is the address whose low byte is cleared to form the base of the read-only bytes in
		// the address space.
		return IntegerUnit.getRstvAddr();
	}
	
	// DUV interface.
	
	public String getChipRelease()
	{
		return fullChipTestBench.getFullChip().getChipRelease();
	}
	
	// Signal activity snapshot interface.
	
	public void setCollectingSignalActivity(boolean collectingSignalActivity)
	{
		this.collectingSignalActivity = collectingSignalActivity;
	}
	
	public void setWiresToTrace(Set<String> wirePaths)
		throws IllegalArgumentException
	{
		// Clearing first means a failed lookup partway through leaves only the wires accepted
		// before it, each with no data.
		wiresToTrace.clear();
		
		// Wire names are given relative to fullChipTestBench.
		for (String allegedWirePath : wirePaths)
		{
			Nameable allegedWire = findNamed("fullChipTestBench/" +
				allegedWirePath);
			
			if (allegedWire == null)
			{
				throw new IllegalArgumentException(allegedWirePath + " is " +
					"not found.");
			}
			else if (!(allegedWire instanceof Wire))
			{
				// getCanonicalName returns null for anonymous and local classes, and the message
				// leaves out the type in that case.
				String allegedWireType = allegedWire.getClass().
					getCanonicalName();
				
				throw new IllegalArgumentException(allegedWirePath + " is " +
					"not a Wire." + (allegedWireType == null ? "" :
						" Rather, it's a " + allegedWireType));
			}
			
			wiresToTrace.put((Wire)allegedWire,
				new ConcurrentSkipListMap<Long, Vector<Boolean>>());
		}
	}
	
	// SimulatorCallback implementation.
	
	public void simulatorReset()
	{
	}

	/**
	 * Every trace is emptied but its wire stays registered, so the next collecting update takes
	 * the first-snapshot branch.
	 */
	public void simulatorRefresh(int time, int phase)
	{
		for (Map<Long, Vector<Boolean>> traceData :
			wiresToTrace.values())
		{
			traceData.clear();
		}
	}
	
	public void simulatorUpdate(int time, int phase)
	{
		if (collectingSignalActivity)
		{
			Set<Wire> wiresBeingTraced = wiresToTrace.keySet();
			
			// If any trace is empty, that is unacceptable unless this is time
			// 0, in which case all traces must be empty.
			if (isWithoutTraceDataAnyWire())
			{
				// This branch records every wire without comparing, and empty traces are accepted
				// only at time 0, phase 0 when assertions are enabled.
				assert (time == 0) && (phase == 0) :
					"Found traced wire without trace data and this is not " +
					"the beginning of the simulation run.";
				
				Iterator<Wire> iWires = wiresBeingTraced.iterator();
				Wire currentWire;
				
				// Proceed: trace this update.
				while (iWires.hasNext())
				{
					currentWire = iWires.next();
					
					try
					{
						BV currentBV = currentWire.getBV(this);
						
						Map<Long, Vector<Boolean>> currentEmptyMap =
							wiresToTrace.get(currentWire);
						
						assert currentEmptyMap != null :
							"wiresToTrace contains no mapping for " +
							currentWire.toString() + ", but an empty Map " +
							"should have been found.";
						
						assert currentEmptyMap.isEmpty() :
							"At simulation start, no trace data should have " +
							"been found, but some was found for " +
							currentWire.toString() + ".";
						
						currentEmptyMap.put((long)time,
								createJavaBitVector(currentBV));
					}
					catch (Exception e)
					{
						// Doing this, I will be getting different kinds of
						// exceptions. I must be sure to filter out those
						// thrown by my own calls.
						iWires.remove();
						
						// Removing through the iterator also removes the wire's mapping from the
						// Hashtable without upsetting its fail-fast iteration, so a wire that
						// fails once is never traced again.
						if (e instanceof WireValueException)
						{
							System.err.print(currentWire.toString()
								+ "didn't have valid value (in other words, " +
								"it was either floating or had multiple " +
								"sources)");	
						}
						else if (e instanceof BVException)
						{
							System.err.print("Tried to access position not in " +
								"BV read from " + currentWire.toString());	
						}
						else
						{
							System.err.print(e.getMessage() + " while " +
									"handling " + currentWire.toString());
						}
						
						System.err.println(", so stopped collecting its signal " +
							"activity.");
					}
				}
			}
			else
			{
				Iterator<Wire> iWires = wiresBeingTraced.iterator();
				Wire currentWire;
				
				// Proceed: trace this update.
				while (iWires.hasNext())
				{
					currentWire = iWires.next();
					
					try
					{
						BV currentBV = currentWire.getBV(this);
						
						SortedMap<Long, Vector<Boolean>> currentTraceData =
							wiresToTrace.get(currentWire);
						
						assert currentTraceData != null :
							"wiresToTrace contains no mapping for " +
							currentWire.toString() + ", but a Map should " +
							"have been found.";
						
						assert !currentTraceData.isEmpty() :
							"By now, trace data should have been found, but " +
							"none was found for " + currentWire.toString() + ".";
						
						// lastKey is the latest recorded time, so the comparison is always against
						// the most recent stored value.
						Vector<Boolean> mostRecentCycle = currentTraceData.get(
								currentTraceData.lastKey());
						
						assert mostRecentCycle != null :
							"traceData contains no mapping for cycle " +
							currentTraceData.lastKey().toString() + ".";
						
						// An unchanged value adds no entry, so a wire's value at a given time is
						// the entry with the greatest key not above that time.
						if (!areEqualBitVectors(mostRecentCycle,
								currentBV))
						{
							// If they're not equal, record them.
							currentTraceData.put((long)time,
									createJavaBitVector(currentBV));
						}
					}
					catch (Exception e)
					{
						// Doing this, I will be getting different kinds of
						// exceptions. I must be sure to filter out those
						// thrown by my own calls.
						iWires.remove();
						
						if (e instanceof WireValueException)
						{
							System.err.print(currentWire.toString()
								+ "didn't have valid value (in other words, " +
								"it was either floating or had multiple " +
								"sources)");	
						}
						else
						{
							System.err.print(e.getMessage() + " while " +
									"handling " + currentWire.toString());
						}
						
						System.err.println(", so stopped collecting its signal " +
							"activity.");
					}
				}
			}
		}
	}
	
	// Trace data access.
	
	public Map<Wire, ? extends SortedMap<Long, ? extends List<Boolean>>> getWiresBeingTraced()
	{
		// This returns the live map rather than a copy, so callers see later updates and
		// refreshes.
		return wiresToTrace;
	}
	
	// Utility.
	
	private boolean isWithoutTraceDataAnyWire()
	{
		boolean isMissingFromSomeWire = false;
		
		// With no traced wires this returns false, so the compare branch runs over an empty set.
		for (Wire wire : wiresToTrace.keySet())
			if (wiresToTrace.get(wire).isEmpty())
			{
				isMissingFromSomeWire = true;
				break;
			}
		
		return isMissingFromSomeWire;
	}
	
	private boolean areEqualBitVectors(Vector<Boolean> javaBitVector,
		BV jhdlBitVector)
	{
		// Widths are checked only when assertions are enabled; otherwise only as many bits as the
		// stored vector has are compared.
		assert javaBitVector.size() == jhdlBitVector.getWidth() :
			"Bit vectors have unequal width.";
		
		boolean arePointwiseEqual = true;
		
		// Bits are compared index by index, and the loop stops at the first mismatch.
		for (int i = 0; i < javaBitVector.size(); ++i)
			if (javaBitVector.get(i) != jhdlBitVector.getBit(i))
			{
				arePointwiseEqual = false;
				break;
			}
		
		return arePointwiseEqual;
	}
	
	private Vector<Boolean> createJavaBitVector(BV jhdlBitVector)
	{
		// Bit i of the BV goes to index i, the same order that areEqualBitVectors compares.
		Vector<Boolean> javaBitVector = new Vector<Boolean>(
				jhdlBitVector.getWidth());
		
		for (int i = 0; i < jhdlBitVector.getWidth(); ++i)
			javaBitVector.add(jhdlBitVector.getBit(i));
		
		return javaBitVector;
	}
}

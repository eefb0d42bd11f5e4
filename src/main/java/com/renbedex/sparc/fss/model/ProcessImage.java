package com.renbedex.sparc.fss.model;

import java.util.Hashtable;

import org.apache.axis2.databinding.types.UnsignedLong;

/**
 * The bytes of a program keyed by address, together with the program's
 * main entry point.
 */
public class ProcessImage extends Hashtable<UnsignedLong, Byte>
{
	// The program's entry point.
	private long mainEntryPoint;
	
	/**
	 * mainEntryPoint is the address of the first instruction byte.
	 */
	public ProcessImage(long mainEntryPoint)
	{
		this.mainEntryPoint = mainEntryPoint;
	}
	
	/**
	 * @return The instruction located at the entry point, assembled
	 * big-endian.
	 */
	public int getFirstInstruction()
	{
		int firstInstruction = 0;
		
		// Assembles four bytes big-endian: the shift is 24 at the entry point and 0 at entry+3.
		// With assertions off, a missing byte fails at unboxing with a NullPointerException.
		for (long address = mainEntryPoint;
			address < mainEntryPoint + 4; ++address)
		{
			Byte currentInstructionByte = get(new UnsignedLong(address));
			assert (currentInstructionByte != null) :
				"Key is not mapped to any value in this hashtable.";
			
			firstInstruction |= (currentInstructionByte & 0xff) <<
				(((mainEntryPoint - address) + 3) * 8);
		}
		
		return firstInstruction;
	}
}

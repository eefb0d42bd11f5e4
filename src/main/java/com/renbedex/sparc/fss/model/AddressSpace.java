package com.renbedex.sparc.fss.model;

import com.renbedex.sparc.sputnik.iu.IntegerUnit;

import java.util.Hashtable;
import java.util.Random;

import org.apache.axis2.databinding.types.UnsignedLong;

/**
 * Sparse byte-addressed memory keyed by 64-bit address. A missing key means the byte was never
 * written or read.
 */
public class AddressSpace extends Hashtable<UnsignedLong, Byte>
{
	/**
	 * The sixteen bytes stored here at base | 0x20 through base | 0x2f are the ones
	 * placeAbsoluteProgram and writeDoubleword refuse to overwrite, so keep all three offset
	 * ranges in step. Because the low eight bits of the base are cleared, OR acts as addition,
	 * e.g. base 0x1200 gives 0x1220 through 0x122f.
	 */
	public AddressSpace()
	{
		// Base address: rstv_addr with its low eight bits cleared.
		long rstv_addr = IntegerUnit.getRstvAddr() & ~0xff;
		
		// Read-only instruction bytes at offsets 0x20 through 0x2f from the
		// base address.
		put(new UnsignedLong(rstv_addr | 0x20), (byte) 0x8f);
		put(new UnsignedLong(rstv_addr | 0x21), (byte) 0x41);
		put(new UnsignedLong(rstv_addr | 0x22), (byte) 0x40);
		put(new UnsignedLong(rstv_addr | 0x23), (byte) 0x00);
		put(new UnsignedLong(rstv_addr | 0x24), (byte) 0xcc);
		put(new UnsignedLong(rstv_addr | 0x25), (byte) 0x59);
		put(new UnsignedLong(rstv_addr | 0x26), (byte) 0xe0);
		put(new UnsignedLong(rstv_addr | 0x27), (byte) 0x10);
		
		put(new UnsignedLong(rstv_addr | 0x28), (byte) 0x81);
		put(new UnsignedLong(rstv_addr | 0x29), (byte) 0xc1);
		put(new UnsignedLong(rstv_addr | 0x2a), (byte) 0x80);
		put(new UnsignedLong(rstv_addr | 0x2b), (byte) 0x00);
		put(new UnsignedLong(rstv_addr | 0x2c), (byte) 0x01);
		put(new UnsignedLong(rstv_addr | 0x2d), (byte) 0x00);
		put(new UnsignedLong(rstv_addr | 0x2e), (byte) 0x00);
		put(new UnsignedLong(rstv_addr | 0x2f), (byte) 0x00);
	}
	
	/**
	 * Place this program without translation at the primary context.
	 * @param processImage the program to place
	 */
	public void placeAbsoluteProgram(ProcessImage processImage)
		throws IllegalArgumentException
	{
		// It is an error if the program specifies that it be placed in a
		// read-only address.
		long rstv_addr = IntegerUnit.getRstvAddr() & ~0xff;
		
		// Every protected byte is checked before anything is copied, so a rejected program leaves
		// memory unchanged.
		for (long a = 0x20; a <=  0x2f; ++a)
		{
			if (processImage.containsKey(new UnsignedLong(rstv_addr | a)))
				throw new IllegalArgumentException("Program specifies that it " +
					"be placed in a read-only address");
		}
		
		// If we haven't thrown an exception, it's ok to transfer the whole
		// program.
		this.putAll(processImage);
	}
	
	/**
	 * Write a doubleword.
	 * @param address the memory location to write
	 * @param data the doubleword to store there
	 */
	public void writeDoubleword(long address, long data)
		throws IllegalArgumentException
	{
		// Load-store models do not track which accesses are allowed, and we
		// can't expect that the design under verification will prohibit all
		// prohibited accesses. Generally, the model need not stop most bogus
		// accesses. However...
		
		// Design under verification has failed to cause a
		// mem_address_not_aligned exception. Or, any such write request from
		// elsewhere failed to be aligned.
		if ((address % 8) != 0)
		{
			// A negative remainder is still non-zero, so addresses with bit 63 set are judged
			// correctly too.
			throw new IllegalArgumentException("Design under verification has "
				+ "failed to cause a mem_address_not_aligned exception " +
				"or write request from elsewhere failed to be aligned");
		}
		
		// Also, an attempt has been made to write a doubleword to a read-only
		// address.
		long rstv_addr = IntegerUnit.getRstvAddr() & ~0xff;
		
		// Stepping by 8 tests the aligned doublewords at 0x20 and 0x28, which together cover all
		// sixteen protected bytes. The address is already aligned, so a partial overlap cannot
		// occur.
		for (long a = 0x20; a <= 0x2f; a += 8)
		{
			if (address == (rstv_addr | a))
			{
				throw new IllegalArgumentException("An attempt has been made " +
						"to write a doubleword to a read-only address");
			}
		}
		
		// If we haven't thrown an exception, it's ok to do the write.
		for (long o = 0; o < 8; ++o)
		{
			long loByteBB = 8 * o;
			long hiByteBB = 8 * (7 - o);
			// >>> binds tighter than &, so the mask is shifted first and then the result is
			// shifted down. This stores the value big-endian: for 0x0102030405060708, address+0
			// gets 0x01 and address+7 gets 0x08.
			put(new UnsignedLong(address + o), (byte)
					(((data & 0xff00000000000000L >>> loByteBB)
						>>> hiByteBB) & 0xff));
		}
	}
	
	/**
	 * Read a doubleword.
	 * @param address the memory location to read a doubleword from
	 * @return an arbitrary 64-bit integer
	 */
	public long readDoubleword(long address)
		throws IllegalArgumentException
	{
		// Must agree with the big-endian layout written by writeDoubleword.
		long read = 0;
		
		// Design under verification has failed to cause a
		// mem_address_not_aligned exception.
		if ((address % 8) != 0)
		{
			throw new IllegalArgumentException("Design under verification has "
				+ "failed to cause a mem_address_not_aligned exception");
		}
		
		// Otherwise, read up a doubleword. (Note that a word is four bytes.)
		for (long o = 0; o < 8; o += 4)
		{
			// o = 0 gives shift 32 and o = 4 gives shift 0, so the word at the lower address
			// becomes the upper half.
			final long loWordBit = 8 * (4 - o);
			// The mask stops a negative word from sign-extending over the upper half.
			read |= (readWord(address + o) & 0xffffffffL)
				<< loWordBit;
		}
		
		return read;
	}
	
	/**
	 * Read a word.
	 * @param address the memory location to read a word from
	 * @return an arbitrary 32-bit integer
	 */
	public int readWord(long address)
		throws IllegalArgumentException
	{
		int read = 0;
		
		// Design under verification has failed to cause a
		// mem_address_not_aligned exception.
		if ((address % 4) != 0)
		{
			// Any aligned doubleword address plus 4 passes this check.
			throw new IllegalArgumentException("Design under verification has "
				+ "failed to cause a mem_address_not_aligned exception");
		}
		
		// Otherwise, read up a word.
		for (int o = 0; o < 4; ++o)
		{
			// The byte at address+0 lands in bits 31..24, e.g. bytes 0x12 0x34 0x56 0x78 give
			// 0x12345678. The & 0xff prevents sign extension.
			final int loByteBit = 8 * (3 - o);
			read |= (readByte(address + o) & 0xff)
				<< loByteBit;
		}
		
		return read;
	}

	/**
	 * Read a byte.
	 * @param address the memory location to read a byte from
	 * @return an arbitrary 8-bit integer
	 */
	public byte readByte(long address)
	{
		// No alignment rule applies to single bytes.
		Byte result = get(new UnsignedLong(address));
		
		// If this wasn't previously written, shoot ourselves in the foot with
		// nondeterminism.
		if (result == null)
		{
			Random nondeterminism = new Random();
			byte[] arbitraryBits = new byte[1];
			nondeterminism.nextBytes(arbitraryBits);
			result = arbitraryBits[0];
			
			// The invented byte is stored, so later reads of this address agree with each other.
			// The address also becomes a key, so any read can grow the map and make the address
			// appear in the memory view.
			put(new UnsignedLong(address), result);
		}
		
		return result;
	}
}

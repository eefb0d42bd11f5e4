package com.renbedex.sparc.fss.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.axis2.databinding.types.UnsignedLong;

/**
 * Shows memory as one row per doubleword-aligned address that has at least one stored byte. Column
 * 0 is the address and columns 1 to 8 are byte offsets 0 to 7.
 */
public class MemoryViewTableModel extends AbstractTableModel
{
	private AddressSpace memory;
	
	private final String[] columnNames = new String[9];
	{
		columnNames[0] = "Address";
		columnNames[1] = "+0";
		columnNames[2] = "+1";
		columnNames[3] = "+2";
		columnNames[4] = "+3";
		columnNames[5] = "+4";
		columnNames[6] = "+5";
		columnNames[7] = "+6";
		columnNames[8] = "+7";
	}
	
	private int numberOfDoublewords;
	/**
	 * Set only in the constructor. minAddress must have low bits 000 and maxAddress low bits 111,
	 * so the range covers whole doublewords.
	 */
	private long minAddress, maxAddress;
	
	// Row addresses and the eight bytes of each row.
	private Vector<Long> addresses;
	/**
	 * Bytes not present in memory stay null in their row.
	 */
	private Vector<Byte[]> data;
	
	// Zero value per column: a Long for the address column and a Byte for
	// each of the eight data columns.
	public final Map<Integer, Number> wideValues;
	
	public MemoryViewTableModel(AddressSpace memory)
	{
		this.memory = memory;
		
		numberOfDoublewords = 0;
		{
			minAddress = 0x0L;
			assert (minAddress & 0x7L) == 0x0L :
				"Failed to maintain minAddress such that Address<2:0> = 000";
			
			maxAddress = 0xffffffffffffffffL;
			assert (maxAddress & 0x7L) == 0x7L :
				"Failed to maintain maxAddress such that Address<2:0> = 111";			
		}
		this.addresses = new Vector<Long>();
		this.data = new Vector<Byte[]>();
		
		// Fill in wideValues.
		wideValues = new HashMap<Integer, Number>();
		wideValues.put(0, 0L);
		for (int i = 1; i <= 8; ++i)
			wideValues.put(i, (byte) 0);
	}
	
	public int getRowCount()
	{
		return numberOfDoublewords;
	}
	
	public int getColumnCount()
	{
		return 9;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column n for n >= 1 is byte offset n-1. The result may be null.
		if (columnIndex == 0)
			return addresses.elementAt(rowIndex);
		else
			return data.elementAt(rowIndex)[columnIndex - 1];
	}
	
	/**
	 * This method recaches all addresses allocated in memory matching the
	 * current range of addresses of interest.
	 */
	public void updateFromAddressSpace()
		throws ArrayIndexOutOfBoundsException
	{
		try
		{
			SortedSet<UnsignedLong> allAddresses =
				new TreeSet<UnsignedLong>(memory.keySet());
			
			Set<UnsignedLong> addressesOfInterest;
			
			// subSet excludes its upper bound, and maxAddress + 1 would wrap to zero for the
			// all-ones case, so that case uses all-ones as the bound and adds that address to a
			// copy: the subSet view itself refuses a key at its bound.
			if (maxAddress == 0xffffffffffffffffL)
			{
				addressesOfInterest = new TreeSet<UnsignedLong>(
					allAddresses.subSet(
						new UnsignedLong(minAddress),
						new UnsignedLong(0xffffffffffffffffL)));
				
				if (allAddresses.contains(new UnsignedLong(0xffffffffffffffffL)))
				{
					addressesOfInterest.add(
							new UnsignedLong(-1L));
				}
			}
			else
			{
				addressesOfInterest =
					allAddresses.subSet(
						new UnsignedLong(minAddress),
						new UnsignedLong(maxAddress + 1));
			}
			
			// Determine that subset of currently allocated addresses which are
			// aligned on a doubleword boundary. Specifically, take each
			// unsigned long from the computed set and push Address<2:0> to
			// zero. The resulting list is sorted.
			SortedSet<Long> alignedAddressesOfInterest = new TreeSet<Long>();
			// Clearing Address<2:0> maps every stored byte to its row, e.g. 0x1003 and 0x1007 both
			// go to 0x1000.
			for (UnsignedLong original : addressesOfInterest)
				alignedAddressesOfInterest.add(
						original.longValue() & ~0x7L);
			
			// Table rows are indexed by int, so the number of doublewords
			// must stay below Integer.MAX_VALUE.
			if (alignedAddressesOfInterest.size() == Integer.MAX_VALUE)
				throw new ArrayIndexOutOfBoundsException("The memory view is " +
					"limited to Integer.MAX_VALUE - 1 extended words.  " +
					"Please control with minAddress and maxAddress.");
				
			// Initialize the mapping such that lowest to highest
			// doublewords count ascending.
			addresses.clear();
			addresses.addAll(alignedAddressesOfInterest);
			
			// Update the table model rows.
			numberOfDoublewords = addresses.size();
			
			// For each doubleword, identify the set of not-necessarily-aligned
			// addresses associated with it.
			Vector<Set<UnsignedLong>> nonAlignedAddresses =
				new Vector<Set<UnsignedLong>>(numberOfDoublewords);
			// Element i collects the stored addresses of the row at addresses index i.
			for (int i = 0; i < numberOfDoublewords; ++i)
				nonAlignedAddresses.addElement(new HashSet<UnsignedLong>(8));
			
			// Now use the ordered list of addresses to count ascending
			// doubleword base addresses filled in with a grouping of
			// non-aligned addresses.
			for (UnsignedLong sparse : addressesOfInterest)
			{
				// Determine the number of this doubleword by searching the
				// sorted list, then put the current address into the set
				// corresponding to that it.
				nonAlignedAddresses.elementAt(
						addresses.indexOf(sparse.longValue() & ~0x7L)).
						add(sparse);
			}
			
			// Allocate one row of eight bytes per doubleword.
			data.clear();
			data.ensureCapacity(numberOfDoublewords);
			// Rows start with eight nulls.
			for (int i = 0; i < numberOfDoublewords; ++i)
				data.addElement(new Byte[8]);
			
			// Now just fill in the real data from persistent storage.
			for (int i = 0; i < numberOfDoublewords; ++i)
			{
				for (UnsignedLong addressOfInterest :
					nonAlignedAddresses.elementAt(i))
				{
					// The low three bits choose the slot, e.g. 0x1003 fills slot 3 (column "+3").
					// Each address came from the key set, so readByte finds a stored byte and
					// invents none.
					data.elementAt(i)[(int)(addressOfInterest.longValue() & 0x7)] =
						memory.readByte(addressOfInterest.longValue());
				}
			}
			
			// Notify the view.
			fireTableDataChanged();
		}
		// Report IllegalArgumentExceptions thrown here, for example when
		// minAddress or maxAddress are messed up.
		catch (IllegalArgumentException iae)
		{
			// When this is reached, fireTableDataChanged is skipped.
			System.err.printf("\nException: %s\n", iae);
		}
	}
	
	public Class<? extends Number> getColumnClass(int columnIndex)
	{
		if (columnIndex == 0)
			return Long.class;
		else
			return Byte.class;
	}
	
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}
}

/*
 * Exercises AddressSpace and MemoryViewTableModel directly: doublewords are stored big-endian and
 * must be aligned, the bytes at 0x20 to 0x2f that a new AddressSpace already holds refuse programs
 * and writes, and the table shows one row per doubleword with each byte in the column given by its
 * offset.
 */
package com.renbedex.sparc.fss.model;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.axis2.databinding.types.UnsignedLong;
import org.junit.jupiter.api.Test;

class MemoryTest {

    @Test
    void doublewordsAreBigEndianAndAligned() {
        AddressSpace memory = new AddressSpace();
        // The most significant byte lands at the lowest address, so 0x01 is at 0x1000, 0x08 at
        // 0x1007, and the word at 0x1004 is the low half.
        memory.writeDoubleword(0x1000, 0x0102030405060708L);

        assertEquals(0x01, memory.readByte(0x1000));
        assertEquals(0x08, memory.readByte(0x1007));
        assertEquals(0x05060708, memory.readWord(0x1004));
        assertEquals(0x0102030405060708L, memory.readDoubleword(0x1000));
        // A value with its top bit set round-trips unchanged.
        memory.writeDoubleword(0x1008, 0xfedcba9876543210L);
        assertEquals(0xfedcba9876543210L, memory.readDoubleword(0x1008));

        // 0x1004 is 4-byte but not 8-byte aligned, and 0x1002 is not 4-byte aligned, so all three
        // accesses are refused.
        assertThrows(IllegalArgumentException.class, () -> memory.writeDoubleword(0x1004, 0));
        assertThrows(IllegalArgumentException.class, () -> memory.readDoubleword(0x1004));
        assertThrows(IllegalArgumentException.class, () -> memory.readWord(0x1002));
    }

    @Test
    void bootBytesAreRefusedToProgramsAndWrites() {
        AddressSpace memory = new AddressSpace();
        ProcessImage program = new ProcessImage(0x1000);
        program.put(new UnsignedLong(0x1000), (byte) 0x11);
        // 0x2f falls inside the doubleword at 0x28, which is enough to refuse the whole program.
        program.put(new UnsignedLong(0x2f), (byte) 0x22);

        assertThrows(IllegalArgumentException.class, () -> memory.placeAbsoluteProgram(program));
        // Placement is all or nothing: the valid byte at 0x1000 is not stored either.
        assertFalse(memory.containsKey(new UnsignedLong(0x1000)));
        assertThrows(IllegalArgumentException.class, () -> memory.writeDoubleword(0x28, 0));
        // The refused write leaves both doublewords as they were.
        assertEquals(0x8f414000cc59e010L, memory.readDoubleword(0x20));
        assertEquals(0x81c1800001000000L, memory.readDoubleword(0x28));

        program.remove(new UnsignedLong(0x2f));
        memory.placeAbsoluteProgram(program);
        assertEquals(0x11, memory.readByte(0x1000));
    }

    @Test
    void memoryTableHasOneRowPerDoublewordWithBytesInTheirColumns() {
        AddressSpace memory = new AddressSpace();
        ProcessImage program = new ProcessImage(0x1003);
        program.put(new UnsignedLong(0x1003), (byte) 0x33);
        program.put(new UnsignedLong(0x1007), (byte) 0x77);
        memory.placeAbsoluteProgram(program);
        MemoryViewTableModel table = new MemoryViewTableModel(memory);

        table.updateFromAddressSpace();

        // Rows are the doublewords at 0x20 and 0x28 plus 0x1000, which holds both bytes; column is
        // 1 plus the offset, so 0x1003 goes to column 4 and 0x1007 to column 8, and column 1 stays
        // null.
        assertEquals(3, table.getRowCount());
        assertEquals(0x20L, table.getValueAt(0, 0));
        assertEquals(0x28L, table.getValueAt(1, 0));
        assertEquals(0x1000L, table.getValueAt(2, 0));
        assertEquals((byte) 0x33, table.getValueAt(2, 4));
        assertEquals((byte) 0x77, table.getValueAt(2, 8));
        assertNull(table.getValueAt(2, 1));

        // A read at the top of memory stores a byte at the all-ones address.
        byte top = memory.readByte(-1L);
        table.updateFromAddressSpace();
        assertEquals(4, table.getRowCount());
        // The all-ones address is offset 7 of the doubleword at 0xfffffffffffffff8, so its byte is
        // in column 8; that address is negative as a long and its row sorts before 0x20.
        assertEquals(0xfffffffffffffff8L, table.getValueAt(0, 0));
        assertEquals(top, table.getValueAt(0, 8));
    }
}

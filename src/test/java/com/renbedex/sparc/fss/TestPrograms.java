package com.renbedex.sparc.fss;

import com.renbedex.sparc.fss.controller.Loader;
import com.renbedex.sparc.fss.model.MemoryViewTableModel;
import com.renbedex.sparc.fss.model.SparcSimulation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.derby.tools.ij;

/**
 * Builds small ELF64 big-endian SPARC executables in memory, and the testCases database that
 * Loader reads, under derby.system.home (target/derby).
 */
public final class TestPrograms {

    public static final long TEXT = 0x100000000L;
    public static final long DATA = 0x100100100L;
    public static final long SUM = 0x100100118L;

    /**
     * Adds the doublewords at DATA and DATA + 8, stores the sum at SUM, doubles it and stores that
     * at SUM + 8, then loops on itself. SETHI, OR, SLLX, LDX, ADD, STX, RD %pc, JMPL and NOP.
     */
    public static final int[] SUM_PROGRAM = {
        0x82102001, // or   %g0, 1, %g1
        0x83287020, // sllx %g1, 32, %g1
        0x05000400, // sethi %hi(0x100000), %g2
        0x8410a100, // or   %g2, 0x100, %g2
        0x82104002, // or   %g1, %g2, %g1      ! %g1 = DATA
        0xc6586000, // ldx  [%g1], %g3
        0xc8586008, // ldx  [%g1 + 8], %g4
        0x8a00c004, // add  %g3, %g4, %g5
        0x8c102018, // or   %g0, 0x18, %g6
        0xca704006, // stx  %g5, [%g1 + %g6]   ! SUM
        0x8a014005, // add  %g5, %g5, %g5
        0x8e102020, // or   %g0, 0x20, %g7
        0xca704007, // stx  %g5, [%g1 + %g7]   ! SUM + 8
        0x8f414000, // rd   %pc, %g7
        0x81c1c000, // jmpl %g7 + %g0, %g0
        0x01000000, // nop
    };

    /** Cycles after which SUM_PROGRAM has stored both doublewords. */
    public static final int SUM_PROGRAM_CYCLES = 90;

    private TestPrograms() {
    }

    /**
     * An executable with the instructions at TEXT, the doublewords at DATA, and a NOP at address
     * 0, which the chip may fetch before its reset sequence ends.
     */
    public static byte[] executable(int[] instructions, long... data) {
        ByteBuffer text = ByteBuffer.allocate(4 * instructions.length);
        for (int instruction : instructions)
            text.putInt(instruction);
        ByteBuffer doublewords = ByteBuffer.allocate(8 * data.length);
        for (long doubleword : data)
            doublewords.putLong(doubleword);
        byte[][] segments = { ByteBuffer.allocate(8).putInt(0x01000000).putInt(0x01000000).array(), text.array(),
                doublewords.array() };
        long[] addresses = { 0, TEXT, DATA };

        int offset = 64 + 56 * segments.length;
        int size = offset;
        for (byte[] segment : segments)
            size += segment.length;
        ByteBuffer elf = ByteBuffer.allocate(size);
        elf.put(new byte[] { 0x7f, 'E', 'L', 'F', 2, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        elf.putShort((short) 2).putShort((short) 43).putInt(1);              // ET_EXEC, EM_SPARCV9
        elf.putLong(TEXT).putLong(64).putLong(0).putInt(0);                  // entry, phoff, shoff, flags
        elf.putShort((short) 64).putShort((short) 56).putShort((short) segments.length);
        elf.putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int i = 0; i < segments.length; i++) {
            elf.putInt(1).putInt(5).putLong(offset).putLong(addresses[i]).putLong(addresses[i]);
            elf.putLong(segments[i].length).putLong(segments[i].length).putLong(8);
            offset += segments[i].length;
        }
        for (byte[] segment : segments)
            elf.put(segment);
        return elf.array();
    }

    /**
     * Makes a new testCases database from src/main/sql/testCases.sql with one test case per row of
     * {operand1, operand2, expectedSum}, IDs and pair IDs counting from 1; programs[i] is the
     * executable of row i.
     */
    public static void makeTestCases(long[][] rows, byte[][] programs) throws Exception {
        dropDatabase("testCases");
        try (InputStream script = new FileInputStream("src/main/sql/testCases.sql");
             Connection unused = DriverManager.getConnection("jdbc:derby:testCases;create=true")) {
            if (ij.runScript(unused, script, "UTF-8", new ByteArrayOutputStream(), "UTF-8") != 0)
                throw new IllegalStateException("testCases.sql failed");
        }
        try (Connection connection = DriverManager.getConnection("jdbc:derby:testCases");
             PreparedStatement operands = connection.prepareStatement("INSERT INTO \"operands\" VALUES (?, ?, ?, ?)");
             PreparedStatement testCases = connection.prepareStatement("INSERT INTO \"ADDTestCases\" VALUES (?, ?, ?)")) {
            for (int i = 0; i < rows.length; i++) {
                operands.setLong(1, i + 1);
                for (int column = 0; column < 3; column++)
                    operands.setLong(column + 2, rows[i][column]);
                operands.executeUpdate();
                testCases.setLong(1, i + 1);
                testCases.setLong(2, i + 1);
                testCases.setBytes(3, programs[i]);
                testCases.executeUpdate();
            }
        }
    }

    /** Shuts the named database down, where it runs, and deletes it. */
    public static void dropDatabase(String name) throws Exception {
        try {
            DriverManager.getConnection("jdbc:derby:" + name + ";shutdown=true");
        } catch (SQLException expected) {
        }
        File directory = new File(System.getProperty("derby.system.home"), name);
        if (directory.exists())
            try (Stream<Path> files = Files.walk(directory.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
    }

    /**
     * Loads the first test case of the testCases database into the simulation, as
     * AutomatedVerification does, and shuts the database down.
     */
    public static void loadFirstTestCase(SparcSimulation simulation) throws Exception {
        Loader loader = new Loader(null, simulation);
        loader.existsProgramNotYetExecuted();
        loader.placeAbsoluteProgramIntoMemory(true);
        loader.placeEntryPointOfApplicationProgramIntoMemory();
        loader.shutDownRDBMS();
    }

    /** The doubleword at address as the memory table shows it, the +0 byte most significant. */
    public static long doublewordAt(SparcSimulation simulation, long address) {
        MemoryViewTableModel memory = simulation.getMemoryViewTableModel();
        memory.updateFromAddressSpace();
        for (int row = 0; row < memory.getRowCount(); row++)
            if ((Long) memory.getValueAt(row, 0) == address) {
                long doubleword = 0;
                for (int column = 1; column <= 8; column++)
                    doubleword = doubleword << 8 | ((Byte) memory.getValueAt(row, column) & 0xff);
                return doubleword;
            }
        throw new AssertionError("no doubleword at " + Long.toHexString(address));
    }
}

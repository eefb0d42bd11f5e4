/*
 * Reads big-endian ELF64 executables, from a user-chosen file or from rows of an embedded Derby
 * test case database, and copies each PT_LOAD segment byte by byte into a ProcessImage handed to
 * the simulator. The constructor opens one result set of executable blobs and IDs.
 * existsProgramNotYetExecuted advances its cursor, and getCurrentTestCaseID and openFile read the
 * row it lands on, so next must succeed before either is called. placeAbsoluteProgramIntoMemory
 * records the entry point that placeEntryPointOfApplicationProgramIntoMemory later writes, so the
 * calls must come in that order. Any SQL failure clears testCaseDatabaseAvailable.
 */
package com.renbedex.sparc.fss.controller;

import com.renbedex.sparc.fss.exception.AutomatedVerificationException;
import com.renbedex.sparc.fss.model.ProcessImage;
import com.renbedex.sparc.fss.model.SparcSimulation;

import java.awt.Component;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.axis2.databinding.types.UnsignedLong;
import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * The program loader: reads ELF64 executables, from a file or from the test case
 * database, and places them into the simulator's memory.
 */
public class Loader {
	private Component parent;
	private RandomAccessFile executableFile;
	/**
	 * '\177' is the octal escape for 0x7F, the first byte of every ELF identification.
	 */
	private static final byte[ ] MAGIC_NUMBER = { '\177', 'E', 'L', 'F' };
	private static final long EI_NIDENT = 16;
	/**
	 * e_ident takes 16 bytes, e_type and e_machine take 2 each, and e_version takes 4, so e_entry
	 * starts at byte 24.
	 */
	private static final long OFFSET_OF_E_ENTRY = EI_NIDENT + 2 * 2 + 4;
	/**
	 * e_phoff follows the 8-byte e_entry, at byte 32.
	 */
	private static final long OFFSET_OF_E_PHOFF = OFFSET_OF_E_ENTRY + 8;
	/**
	 * After e_phoff come e_shoff (8), e_flags (4) and e_ehsize (2), so e_phentsize is at 32 + 22 =
	 * 54, with e_phnum right after it at 56.
	 */
	private static final long OFFSET_OF_E_PHENTSIZE = OFFSET_OF_E_PHOFF + 8 + 8 + 4 + 2;
	private ProcessImage processImage;
	private static final int PT_LOAD = 1;
	/**
	 * Within a program header, p_type and p_flags take 4 bytes each, so p_offset is at 8.
	 */
	private static final int OFFSET_OF_P_OFFSET = 4 * 2;
	/**
	 * p_offset, p_vaddr and p_paddr are 8 bytes each, so p_filesz is at 8 + 24 = 32.
	 */
	private static final int OFFSET_OF_P_FILESZ = 4 * 2 + 8 * 3;
	private static final int OFFSET_OF_P_VADDR = 4 * 2 + 8;
	private SparcSimulation simulatorLogic;
	private long virtualAddressToWhichSystemFirstTransfersControl;
	/**
	 * Becomes false on any SQLException in the constructor, the cursor advance, the ID read or the
	 * blob read, and is never set back to true.
	 */
	private boolean testCaseDatabaseAvailable;
	private Connection connection;
	private EmbeddedDataSource ds;
	private Statement statement;
	private ResultSet resultSet;

	public Loader(Component parent, SparcSimulation simulatorLogic) {
		this.parent = parent;
		this.simulatorLogic = simulatorLogic;
		virtualAddressToWhichSystemFirstTransfersControl = 0;
		
		// initialize data source by including the databaseName property
		ds = new EmbeddedDataSource( );
		ds.setDatabaseName("testCases");
		testCaseDatabaseAvailable = true;
		
		try {
			// Connect to the RDBMS
			connection = ds.getConnection( );
			
			// Execute a query and generate a ResultSet instance -> does not exist if not connected
			statement = connection.createStatement( );
			// The quoted identifiers are matched case-sensitively by Derby. Column 1 is the blob
			// read by openFile, and column 2 is the ID read by getCurrentTestCaseID.
			resultSet = statement.executeQuery("SELECT \"executableFile\", \"ADDTestCasesID\" FROM \"ADDTestCases\"");			
		} catch (SQLException e) {
			// On failure resultSet may stay null, so callers should check
			// isAvailableTestCaseDatabase before using the cursor.
			e.printStackTrace( );
			testCaseDatabaseAvailable = false;
		}
	}

	/**
	 * Loads the loadable segments of an ELF64 executable into memory.
	 * @param loadFromTestCaseDatabase true to take the program from the current test case, false to let the user choose a file
	 * @throws IOException if the executable file cannot be read
	 * @throws AutomatedVerificationException if the test case database cannot supply the program
	 */
	public void placeAbsoluteProgramIntoMemory(boolean loadFromTestCaseDatabase) throws IOException, AutomatedVerificationException {
		byte[ ] magicNumberToCheck = new byte[4];
		try {
			openFile(loadFromTestCaseDatabase);
			// No file was chosen: nothing is read or stored.
			if (executableFile == null)
				return;
			// A file shorter than 4 bytes throws EOFException here, which the handler below
			// reports and rethrows.
			executableFile.readFully(magicNumberToCheck);
			if(!Arrays.equals(magicNumberToCheck, MAGIC_NUMBER))
				JOptionPane.showMessageDialog(parent,
				"Did not place absolute program into memory.\n" + "Please select a valid SPARC-V9 executable file.",
				"Invalid ELF Object File", JOptionPane.ERROR_MESSAGE);
			else {
				// RandomAccessFile reads big-endian, which matches SPARC executables.
				executableFile.seek(OFFSET_OF_E_PHOFF);
				long phoffValue = executableFile.readLong( );
				assert phoffValue >= 0 : "Elf64_Off is supposed to be unsigned, but the Java long it is stored in is negative.";
				// A zero e_phoff means the file has no program header table, so there is nothing
				// to load.
				if(phoffValue == 0)
					JOptionPane.showMessageDialog(
					parent,
					"Did not place absolute program into memory.\nFiles used to build a process image (execute a program) "
					+ "must have a program header table.\nThe selected file does not.\n"
					+ "Please select a valid SPARC-V9 executable file.", "Invalid ELF Executable File",
					JOptionPane.ERROR_MESSAGE);
				else {
					executableFile.seek(OFFSET_OF_E_PHENTSIZE);
					int e_phentsize = executableFile.readUnsignedShort( );
					int e_phnum = executableFile.readUnsignedShort( );
					int phoffValueIncrement = 0;
					int programHeaderTableIndex = 0;
					HashSet<Integer> loadableSegmentHeaderTableIndexes = new HashSet<Integer>( );
					// Walks e_phnum entries of e_phentsize bytes each. For example, with 56 and 3
					// the increments are 0, 56 and 112, the loop stops at 168, and indexes 0 to 2
					// are checked. If e_phnum is 0, no segment is loaded.
					while (phoffValueIncrement < e_phentsize * e_phnum) {
						executableFile.seek(phoffValue + phoffValueIncrement);
						// The first 4-byte field of each entry is p_type.
						if(executableFile.readInt( ) == PT_LOAD)
							loadableSegmentHeaderTableIndexes.add(programHeaderTableIndex);
						phoffValueIncrement += e_phentsize;
						assert phoffValueIncrement >= 0 : "Pointer is supposed to be unsigned, but the Java int it is stored in is negative.";
						programHeaderTableIndex++;
					}
					executableFile.seek(OFFSET_OF_E_ENTRY);
					// Kept in the field so placeEntryPointOfApplicationProgramIntoMemory can store
					// it later.
					virtualAddressToWhichSystemFirstTransfersControl = executableFile.readLong( );
					assert virtualAddressToWhichSystemFirstTransfersControl > 0 : "File has no associated entry point or entry point is negative.";
					processImage = new ProcessImage(virtualAddressToWhichSystemFirstTransfersControl);
					long p_offsetValue, p_fileszValue, p_vaddrValue;
					int seekIncrement;
					long byteAddress;
					for (Integer segmentHeaderTableIndex : loadableSegmentHeaderTableIndexes) {
						// For index 2 and an entry size of 56, the increment is 112, so p_offset
						// is read at phoff + 120.
						seekIncrement = segmentHeaderTableIndex * e_phentsize;
						assert seekIncrement + OFFSET_OF_P_OFFSET >= 0 : "Pointer is supposed to be unsigned, but the Java int it is stored in is negative.";
						executableFile.seek(OFFSET_OF_P_OFFSET + phoffValue + seekIncrement);
						p_offsetValue = executableFile.readLong( );
						assert seekIncrement + OFFSET_OF_P_FILESZ >= 0 : "Pointer is supposed to be unsigned, but the Java int it is stored in is negative.";
						executableFile.seek(OFFSET_OF_P_FILESZ + phoffValue + seekIncrement);
						p_fileszValue = executableFile.readLong( );
						assert seekIncrement + OFFSET_OF_P_VADDR >= 0 : "Pointer is supposed to be unsigned, but the Java int it is stored in is negative.";
						executableFile.seek(OFFSET_OF_P_VADDR + phoffValue + seekIncrement);
						p_vaddrValue = executableFile.readLong( );
						// Only p_filesz bytes are copied. p_memsz is never read, so memory past
						// the file image is not written here.
						for (long byteOffset = 0; byteOffset < p_fileszValue; byteOffset++) {
							byteAddress = p_vaddrValue + byteOffset;
							executableFile.seek(p_offsetValue + byteOffset);
							processImage.put(new UnsignedLong(byteAddress), executableFile.readByte( ));
						}
					}
					// The image reaches the simulator only after every segment has been read. An
					// exception earlier leaves the simulator's memory untouched.
					simulatorLogic.storeInstructions(processImage);

					System.out.println("Placed absolute program into memory");
				}
			}
		} catch (EOFException e) {
			// Each handler shows a dialog and then rethrows, so AutomatedVerification stops its
			// loop.
			JOptionPane.showMessageDialog(parent, "End of executable file reached", "End-of-file reached",
					JOptionPane.ERROR_MESSAGE);
			throw e;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "An I/O error has occurred.", "Error", JOptionPane.ERROR_MESSAGE);
			throw e;
		} catch (AutomatedVerificationException e) {
			JOptionPane.showMessageDialog(parent, "An automated verification failure has occurred.",
					"Nonfatal Failure", JOptionPane.WARNING_MESSAGE);
			throw e;
		} finally {
			// Runs on every path; where a program was placed, after storeInstructions above.
			closeFile( );
		}
	}

	public void placeEntryPointOfApplicationProgramIntoMemory( ) {
		// Clears the low 8 bits and then sets offset 0x30. For example, 0x1234 becomes 0x1200 and
		// then 0x1230. The stored value is 0 if no program has been placed yet.
		long address = simulatorLogic.getRstvAddr( ) & ~0xFF;
		simulatorLogic.storeDoubleword(address | 0x30,
				virtualAddressToWhichSystemFirstTransfersControl);
		System.out.println("Placed entry point of application program into memory");
	}
	
	/**
	 * Shuts down database.
	 */
	public void shutDownRDBMS( ) {
	    // Derby shuts down an embedded database through a connection request with the shutdown
	    // attribute, and reports success by throwing SQLException. That is why the catch below is
	    // empty.
	    try {
	        ds.setShutdownDatabase("shutdown");
	        ds.getConnection( ); 
	    }
	    catch (SQLException ex) {
	    }
	}
	
	/**
	 * Returns database's state.
	 * @return testCaseDatabaseAvailable
	 */
	public boolean isAvailableTestCaseDatabase( ) {
		return testCaseDatabaseAvailable;
	}
	
	/**
	 * To be used by autoverifier prior to attempting to load next test case.
	 * @return -> true iff a not-yet-executed test case exists
	 * @throws AutomatedVerificationException if the test case database cannot be read
	 */
	public boolean existsProgramNotYetExecuted( ) throws AutomatedVerificationException {
		// Checked only when assertions are enabled. Otherwise a null resultSet fails below with a
		// NullPointerException, not an SQLException.
		assert testCaseDatabaseAvailable : "Shouldn't care about existence of not-yet-executed programs in test case database if database not available.";
		
		// Advancing the cursor makes the next row current for getCurrentTestCaseID and openFile.
		try {

			//while there is another row to operate on...
			return resultSet.next( );
			
		} catch (SQLException e) {
			e.printStackTrace( );
			testCaseDatabaseAvailable = false;
			throw new AutomatedVerificationException("unable to determine whether or not a not-yet-executed program exists");
		}
	}
	
	public long getCurrentTestCaseID() throws AutomatedVerificationException {
		long testCaseID = 0;
		
		try {
			// Valid only after existsProgramNotYetExecuted has returned true.
			testCaseID = resultSet.getLong(2);
		} catch (SQLException e) {
			e.printStackTrace( );
			testCaseDatabaseAvailable = false;
			throw new AutomatedVerificationException();
		}
		return testCaseID;
	}

	private void openFile(boolean loadFromTestCaseDatabase) throws AutomatedVerificationException, IOException
	{
		int result = 0;
		File file = null;
		
		// get file name
		if (loadFromTestCaseDatabase) {
			
			// get file name from resultSet
			FileOutputStream fos = null;
			
			// Writes the blob to a.out in the working directory, replacing any earlier copy, and
			// that file is then reopened below by path.
			try {

				// create a File (a.out) that contains executable file
				fos = new FileOutputStream ("a.out");
				Blob blob = resultSet.getBlob(1);
					
				// getBytes takes an int length with a 1-based start position, so longer blobs are
				// refused.
				if (blob.length() < 0 || blob.length() > Integer.MAX_VALUE)
					throw new AutomatedVerificationException ("unsupported Blob length");
				
				fos.write(blob.getBytes(1, (int)blob.length()));
				file = new File("a.out");
				// Marking the database path as approved sends it through the shared open step
				// below.
				result = JFileChooser.APPROVE_OPTION;
			} catch (AutomatedVerificationException e) {
				e.printStackTrace();
				testCaseDatabaseAvailable = false;
				throw e;
				
			} catch (SQLException e) {
				e.printStackTrace( );
				testCaseDatabaseAvailable = false;
				throw new AutomatedVerificationException();
			} finally {
				// Closing here flushes the bytes before RandomAccessFile reads a.out.
				if (fos != null)
					fos.close();
			}
		} else {
			JFileChooser fileChooser = new JFileChooser( );
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			result = fileChooser.showOpenDialog(parent);
			if(result == JFileChooser.APPROVE_OPTION) {
				file = fileChooser.getSelectedFile( );
				// An empty name is downgraded to a cancel, so no file is opened.
				if(file == null || file.getName( ).equals(
						"")) {
					JOptionPane.showMessageDialog(parent, "Invalid File Name", "Invalid File Name",
							JOptionPane.ERROR_MESSAGE);
					result = JFileChooser.CANCEL_OPTION;
				}
			}
		}

		// executableFile stays null in this case, as closeFile left it.
		if (result != JFileChooser.APPROVE_OPTION)
			return;			// no usable file was selected

		try {
			// A missing file raises FileNotFoundException, which is an IOException.
			executableFile = new RandomAccessFile(file, "r");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "File does not exist", "Invalid File Name",
					JOptionPane.ERROR_MESSAGE);
			throw e;
		}
	}

	/**
	 * Setting the field to null lets a later open that selects no file leave it null, which
	 * placeAbsoluteProgramIntoMemory checks. A failure to close ends the whole process.
	 */
	private void closeFile( ) {
		try {
			if(executableFile != null)
				executableFile.close( );
			executableFile = null;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "Error closing file", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}
}

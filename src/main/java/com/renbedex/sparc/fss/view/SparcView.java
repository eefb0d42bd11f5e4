/*
 * Swing panel that shows simulator state: an illegal-instruction light, a cycle counter, a memory
 * table and an optional waveform panel. simulatorUpdate keeps the counter current, the
 * illegal-instruction events switch the light's frame, and simulatorRefresh reloads the memory
 * table. In automated mode each refresh reads the doubleword at a fixed address from the table and
 * stores it with the current test case ID. openResultsDatabase must be called first.
 * enabledAutomatedVerification tells callers whether runs have reached their last cycle and
 * results were stored without error.
 */
package com.renbedex.sparc.fss.view;

import byucc.jhdl.base.SimulatorCallback;

import com.renbedex.sparc.fss.event.IllegalInstructionExceptionEvent;
import com.renbedex.sparc.fss.event.SparcSimulationListener;
import com.renbedex.sparc.fss.exception.AutomatedVerificationException;
import com.renbedex.sparc.fss.exception.BadTestCaseException;
import com.renbedex.sparc.fss.model.SparcSimulation;
import com.renbedex.table.ColumnTool;
import com.renbedex.table.HexadecimalNumberRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.axis2.databinding.types.UnsignedLong;

public class SparcView extends JPanel implements SparcSimulationListener, SimulatorCallback {

	public SparcView(SparcSimulation model) {
		this.model = model;
		
		// Components must exist before the adjustments and placement below touch them.
		instantiateComponents();
		
		//specifying certain fine adjustments before placement
		totalClockCyclesField.setEditable(false);
		totalClockCyclesField.setHorizontalAlignment(JTextField.RIGHT);
		
		placeComponentsOnView();
		
		//adjusting memory view column width sizes and cell data alignment
		Dimension dim = memoryView.getPreferredScrollableViewportSize();
		// Keeps the preferred width but fixes the table viewport height at 350 pixels.
		dim.setSize(dim.getWidth(), 350.0d);
		memoryView.setPreferredScrollableViewportSize(dim);
		memoryView.setDefaultRenderer(Number.class, new HexadecimalNumberRenderer());
		Font origFont = memoryView.getFont();
		Font monoSpacedFont = new Font(Font.MONOSPACED, origFont.getStyle(), origFont.getSize());
		memoryView.setFont(monoSpacedFont);
		Map<Integer, Class<? extends Number>> cols = new HashMap<Integer, Class<? extends Number>>();
		// Collects the classes of columns 0 to 8, the address column and the byte columns that
		// getDoublewordValueAt reads, so their widths can be sized.
		for (int i = 0; i <= 8; i++) {
			cols.put(i,
	                 this.model.getMemoryViewTableModel().getColumnClass(i));
		}
		ColumnTool.initTableColumnSizes(memoryView, 
                                          0, 
                                          8, 
                                          this.model.getMemoryViewTableModel().wideValues,
                                          cols);
		
		// cyclesPerSimulationRun stays 0 until setCyclesPerSimulationRun is called.
		currentTestCaseID = 0;
		automated = false;
		enabledAutomatedVerification = true;
		
		//add its own size
		dim = waveformPanel.getSize();
		// The waveform panel gets a fixed preferred size here, but it is only added to the view by
		// showWaveformPanel.
		dim.setSize(500, 350);
		waveformPanel.setPreferredSize(dim);
	}
	
	private void instantiateComponents() {
		illegalInstructionLightPanel = new LightPanel(illegalInstructionLightFrames);
		illegalInstructionLightLabel = new JLabel("Illegal Instruction");
		
		totalClockCyclesField = new JTextField("0", 10);
		totalClockCyclesLabel = new JLabel("Total Number of Clock Cycles up to This Point");
		
		// The table uses the model's own table model, so updateFromAddressSpace in
		// simulatorRefresh changes what it displays.
		memoryView = new JTable(model.getMemoryViewTableModel());
		
		waveformPanel = new WaveformPanel();
	}
	
	private void placeComponentsOnView() {
		add(illegalInstructionLightLabel);
		add(illegalInstructionLightPanel);
		
		add(totalClockCyclesLabel);
		add(totalClockCyclesField);
		
		add(new JScrollPane(memoryView));
	}
	
	public void illegalInstructionExceptionDetected(IllegalInstructionExceptionEvent e) {
		// Frame 1 is the lit image; the tooltip records the source, location, cycle and phase of
		// the event.
		illegalInstructionLightPanel.setCurrentFrame(1);
		repaint();
		//add tooltip
		illegalInstructionLightPanel.setToolTipText("source: " + e.getSource().toString() + "; location: " + e.getLocation() + "; cycle: " + e.getCycle() + "; phase: " + e.getPhase());
	}

	public void illegalInstructionExceptionNotDetected(IllegalInstructionExceptionEvent e) {
		illegalInstructionLightPanel.setCurrentFrame(0);
		repaint();
	}
	
	/**
	 * Preferred, minimum and maximum sizes are all 800 by 435, so a layout that honours them keeps
	 * the panel at that size.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
	}
	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	public void simulatorRefresh(int cycle, int phase) {
		
	    // a refresh before the last cycle of the run means the run did not complete
		if (cycle < cyclesPerSimulationRun - 1) {
		    enabledAutomatedVerification = false;
		}
		
	    // The table is reloaded before the sum is read, so the stored value reflects current
	    // memory.
	    model.getMemoryViewTableModel().updateFromAddressSpace();
	    
	    if (automated) {
		    UnsignedLong sumLocation = new UnsignedLong(0x100100118L);
		    
		    try {
		        // The address must be a multiple of 8 to match the start of a table row.
		        if (sumLocation.longValue() % 8 != 0)
		            throw new BadTestCaseException();
		        
		        Result result = new Result(model.getChipRelease(), currentTestCaseID, getDoublewordValueAt(sumLocation));
    	        db.addResultToDatabase(result);
	        }
	        catch (BadTestCaseException e) {
	            e.printStackTrace();
	        }
	        catch (AutomatedVerificationException e) {
	            e.printStackTrace();
	            enabledAutomatedVerification = false;
	        }
	    }
	}
	
	public void simulatorReset() {
		totalClockCyclesField.setText("0");
	}
	
	public void simulatorUpdate(int cycle, int phase) {
		// cycle is zero-based, so cycle 0 shows "1"; adding 1L widens to long before the sum.
		totalClockCyclesField.setText(Long.toString(cycle + 1L));
	}
	
	public void openResultsDatabase() throws AutomatedVerificationException {
	    db = new ResultsDatabase();
	}
	
	public void closeResultsDatabase() {
	    // Does nothing when no database is open; clearing db makes a repeat call a no-op, and
	    // openResultsDatabase creates a new instance.
	    if (db != null) {
	        db.shutDownRDBMS();
	        db = null;
	    }
	}
	
	public void setCurrentTestCaseID(long id) {
	    currentTestCaseID = id;
	}
	
	public void setAutomated(boolean automated) {
	    this.automated = automated;
	}
	
	public boolean getEnabledAutomatedVerification() {
	    return enabledAutomatedVerification;
	}
	
	public void showWaveformPanel() {
	    add(waveformPanel);
	    // Layout runs before setWiresBeingTraced because each Waveform takes its x length from the
	    // right pane's current width, which is only set by layout.
	    validate();
	    repaint();
	    waveformPanel.setWiresBeingTraced(model.getWiresBeingTraced());
	    model.addSimulatorCallback(waveformPanel);
	}
	
	public void hideWaveformPanel() {
	    remove(waveformPanel);
	    validate();
	    repaint();
	    // Deregistering the callback stops the panel receiving simulator updates.
	    model.removeSimulatorCallback(waveformPanel);
	}
	
	public void setCyclesPerSimulationRun(long cycles) {
	    cyclesPerSimulationRun = cycles;
	    // WaveformPanel passes this only to waveforms that already exist, so it should follow
	    // showWaveformPanel.
	    waveformPanel.setCyclesPerSimulationRun(cyclesPerSimulationRun);
	}
	
    /* gets the doubleword stored starting at loc in the memory view, taking the
     * byte in the first data column as the most significant one.
     */
    private long getDoublewordValueAt(UnsignedLong loc) throws BadTestCaseException {
	    boolean locationFound = false;
	    long longValueAt;
	    int row;
	    // Linear search for the row whose column 0 holds loc.
	    for (row = 0; row < memoryView.getRowCount(); row++) {
	        // Column 0 holds the row's address as a Long; wrapping it lets the comparison with loc
	        // be unsigned.
	        if (new UnsignedLong((Long) memoryView.getValueAt(row, 0)).equals(loc)) {
	            locationFound = true;
	            break;
	        }
	    }
	    if (locationFound) {
	        longValueAt = 0;
	        int col;
            for (col = 1; col < memoryView.getColumnCount(); col++) {
	            // Column 1 is shifted by 56 and column 8 by 0; the 0xFF mask stops sign extension,
	            // so byte -1 contributes 0xFF rather than all ones.
	            longValueAt |= (0xFF & ((Byte) memoryView.getValueAt(row, col)).longValue()) << (64 - 8 * col);
	        }
	        return longValueAt;
	    }
	    else
	        throw new BadTestCaseException("Either there is something unexpected about the test case, or there is a problem in the loader/test bench/table model/view.");
	}

	private static final int VIEW_WIDTH = 800;
	private static final int VIEW_HEIGHT = 435;
	
	/**
	 * Frame 0 is the off image and frame 1 the on image, as the illegal-instruction handlers use
	 * them.
	 */
	private static final String illegalInstructionLightFrames[] = { "images/sphereLightOff.png", "images/sphereLightOn.png" };
	private LightPanel illegalInstructionLightPanel;
	private JLabel illegalInstructionLightLabel;
	
	private JTextField totalClockCyclesField;
	private JLabel totalClockCyclesLabel;
	
	private JTable memoryView;
	
	private ResultsDatabase db;
	
	private SparcSimulation model;
	
	/**
	 * <p><code>currentTestCaseID</code> represents the value that will be inserted into the
	 * ResultsDatabase by the <code>simulatorRefresh</code> method.</p>
	 */
	private long currentTestCaseID;
	
	/**
	 * <p>Specifies whether to write to the results database.</p>
	 */
	private boolean automated;
	
	/**
	 * <p>Specifies whether to continue to do automated verification. Cleared when a
	 * result cannot be stored or a simulation run ends before its last cycle.</p>
	 */
	private boolean enabledAutomatedVerification;
	
	private WaveformPanel waveformPanel;
	
	private long cyclesPerSimulationRun;
	
}

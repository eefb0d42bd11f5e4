package com.renbedex.sparc.fss.controller;

import byucc.jhdl.base.SimulatorCallback;

import com.renbedex.sparc.fss.exception.AutomatedVerificationException;
import com.renbedex.sparc.fss.model.SparcSimulation;
import com.renbedex.sparc.fss.view.SparcView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The <code>SparcController</code> class is where the GUI-related aspects of the SparcSimulator are managed.
 *
 * <p>This class is responsible for managing GUI-related aspects of the <code>SparcSimulator</code>. It provides the following:</p>
 *
 * <ul>
 * <li> GUI-related event-handling for the SparcSimulator's Graphical User Interface,
 * <li> Launches JHDL simulation runs in a separate thread.<br>
 * </ul>
 *
 */
public class SparcController extends JPanel implements WindowListener, SimulatorCallback, Observer {
    /**
     * Creates a new SparcController instance.
     */
    public SparcController(SparcSimulation sparcSimulator, SparcView simulationView) {
        // Initialize Local Resources
        this.sparcSimulator = sparcSimulator;
        this.view = simulationView;

        // Create UI Components
        this.setBackground(Color.WHITE);

        // Creates the loader instance that manages testcase database access
        // and the loading machine code into system memory.
        loader = new Loader(this, this.sparcSimulator);
        // Stays at index 0 in both layouts, so the layout methods re-add the other controls from
        // index 1. It is enabled only when the loader reports a test case database.
        automatedVerificationCheckBox = new JCheckBox("Automated Verification");
        automatedVerificationCheckBox.setEnabled(loader.isAvailableTestCaseDatabase());
        this.add(automatedVerificationCheckBox, 0);

        loaderButton = new JButton("Load 1 Program");
        this.add(loaderButton, 1);

        cpuClockCyclesLabel = new JLabel("Number of Clock Cycles to Run");
        this.add(cpuClockCyclesLabel, 2);

        cpuClockCyclesField = new JTextField(10);
        cpuClockCyclesField.setEditable(true);
        this.add(cpuClockCyclesField, 3);

        collectSignalActivityCheckBox = new JCheckBox("Collect Signal Activity");
        this.add(collectSignalActivityCheckBox, 4);

        startButton = new JButton("Start Simulation Run");
        this.add(startButton, 5);

        // Not added here: this button appears only in the automated layout built by
        // configureAutomated.
        startAutomationButton = new JButton("Start Automation");

        // Register Event Handlers
        // Take care of user interaction with the "Automated Verification"
        // check box

        automatedVerificationCheckBox.addItemListener(new AutomatedVerificationCheckBoxHandler());

        // Take care of user interaction with the check box
        // that determines whether or not signal activity data
        // is collected.
        collectSignalActivityCheckBox.addItemListener(new CollectSignalActivityCheckBoxHandler(this));

        // Register event handlers for the "Start Simulation Button"
        ActionListener startButtonHandler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button is disabled only after the count is accepted, so a count that is not
                // a number or that the simulator refuses leaves it enabled. The same count goes to
                // the view and the simulator so both use one run length.
                cpuClockCycles = Long.parseLong(cpuClockCyclesField.getText());
                view.setCyclesPerSimulationRun(cpuClockCycles);
                SparcController.this.sparcSimulator.setCpuClockCycles(cpuClockCycles);
                // Disable the "Start Simulation Button" momentarily to
                // prevent concurrent requests to start a simulation run
                // before the current one is complete
                startButton.setEnabled(false);

                // Start Simulation Run in a separate Thread
                threadExecutor.execute(SparcController.this.sparcSimulator);

            }
        };
        startButton.addActionListener(startButtonHandler);

        // Register Event Handler for "Load Button"
        ActionListener loaderButtonHandler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The program goes into memory before its entry point.
                    loader.placeAbsoluteProgramIntoMemory(false);
                    loader.placeEntryPointOfApplicationProgramIntoMemory();
                } catch (IOException ioException) {
                    System.err.printf("\nException: %s\n", ioException);
                } catch (AutomatedVerificationException automatedVerificationException) {
                    System.err.printf("\nException: %s\n", automatedVerificationException);
                    // With assertions enabled this raises an AssertionError; otherwise the
                    // exception is only logged.
                    assert false;
                } finally {
                    // Runs on success and on either exception, so the memory table shows whatever
                    // loading left in memory.
                    SparcController.this.sparcSimulator.getMemoryViewTableModel().updateFromAddressSpace();
                }
            }
        };

        loaderButton.addActionListener(loaderButtonHandler);

        startAutomationButton.addActionListener(new StartAutomationButtonHandler());

        // Prepare for Automated Verification
        this.automatedVerifier = new AutomatedVerification(this.loader, this.sparcSimulator, this.view);
        // Notifications from automatedVerifier arrive in update(), which re-enables automation and
        // falls back to interactive mode.
        this.automatedVerifier.addObserver(this);

        // Create FixedThreadPool with 1 thread for running
        // SparcSimulation objects.
        this.threadExecutor = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns the preferred GUI size.<br>
     *
     * <p>Returns the preferred GUI size.</p>
     *
     */
    public Dimension getPreferredSize() {
        // Get window's width from SimulationView
        // Force window's height to be CONTROLLER_HEIGHT.
        return new Dimension((int) this.view.getPreferredSize().getWidth(), CONTROLLER_HEIGHT);
    }

    /**
     * Releases system resources and closes the ResultsDatabase in an orderly fashion.<br>
     *
     * <p>Releases system resources and closes the <code>ResultsDatabase</code> in an orderly fashion.</p>
     *
     * Invoked by the user closing the Main Window.
     * <ul>
     * <li> Requests the <code>RDBMS</code> that provides access to the <code>TestCaseDatabase</code> to shut down in an orderly fashion,
     * <li> Instructs the <code>SparcView</code> instance to close the <code>ResultsDatabase</code>,
     * <li> Requests the operating system to terminate the java virtual machine with a status code of 0 indicating "normal" termination.<br>
     * </ul>
     *
     * @param e - the event that invokes this method
     * @see com.renbedex.sparc.fss.view.SparcView
     *
     */
    public void windowClosing(WindowEvent e) {
        // shutdown only refuses new tasks and does not wait for a running one; System.exit below
        // ends the JVM regardless.
        threadExecutor.shutdown();

        // Both databases are closed before exit, since nothing runs after System.exit.
        loader.shutDownRDBMS();
        view.closeResultsDatabase();
        System.exit(0);
    }

    //
    // Following 6 methods are part of the implementation of
    // the java.awt.event.WindowListener interface.
    //

    /**
     * Unimplemented but required to implement the WindowListener interface.<br>
     *
     * <p>Unimplemented but required to implement the WindowListener interface.</p>
     *
     */
    public void windowActivated(WindowEvent e) {
    }

    /**
     * Unimplemented but required to implement the WindowListener interface.<br>
     *
     * <p>Unimplemented but required to implement the WindowListener interface.</p>
     *
     */
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Unimplemented but required to implement the WindowListener interface.<br>
     *
     * <p>Unimplemented but required to implement the WindowListener interface.</p>
     *
     */
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Unimplemented but required to implement the WindowListener interface.<br>
     *
     * <p>Unimplemented but required to implement the WindowListener interface.</p>
     *
     */
    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Unimplemented but required to implement the WindowListener interface.<br>
     *
     * <p>Unimplemented but required to implement the WindowListener interface.</p>
     *
     */
    public void windowIconified(WindowEvent e) {
    }

    /**
     * Unimplemented but required to implement the WindowListener interface.<br>
     *
     * <p>Unimplemented but required to implement the WindowListener interface.</p>
     *
     */
    public void windowOpened(WindowEvent e) {
    }

    // End methods part of the implementation of
    // the java.awt.event.WindowListener interface.

    public void simulatorRefresh(int arg1, int arg2) {
        // In automated mode startButton is not on the panel; the automation button is re-enabled
        // through update() instead.
        if (!automatedVerificationCheckBox.isSelected()) {
            startButton.setEnabled(true);
        }
    }

    public void simulatorReset() {
    }

    public void simulatorUpdate(int arg1, int arg2) {
    }

    /**
     * Implements the Observer interface.<br>
     *
     * <p>Implements the Observer interface.</p>
     *
     */
    public void update(Observable o, Object arg) {
        // Only automatedVerifier is registered with this observer.
        assert o == this.automatedVerifier : "An Observable other than automatedVerifier has caused this Observer.update method to be called.";

        if (this.automatedVerifier.isFinished()) {
            this.startAutomationButton.setEnabled(true);
        }

        // Detect an ISEE failure during automated verification.
        // When it occurs, the state of the "Automated Verification"
        // check box also changes to false.
        // Return the simulator control panel (SparcController)
        // to interactive mode.
        if (!this.automatedVerifier.isEnabled()) {
            // Disabling first keeps the user from re-entering automated mode. setSelected(false)
            // fires the check box listener, which also runs configureInteractive and closes the
            // results database.
            automatedVerificationCheckBox.setEnabled(false);
            automatedVerificationCheckBox.setSelected(false);
            // Harmless if the listener already did this, because re-adding an existing child moves
            // it rather than duplicating it.
            configureInteractive();
        }

    }

    /**
     * Children are removed first so the indexed adds below stay in range. Only the check box
     * remains (count 1), then the adds at 1, 2, 3, 4 each equal the current count. Reordering them
     * would make add throw IllegalArgumentException.
     */
    private void configureAutomated() {
        this.remove(loaderButton);
        this.remove(cpuClockCyclesLabel);
        this.remove(cpuClockCyclesField);
        this.remove(collectSignalActivityCheckBox);
        this.remove(startButton);

        cpuClockCyclesLabel.setText("Number of Clock Cycles to Run per Program");
        this.add(cpuClockCyclesLabel, 1);
        this.add(cpuClockCyclesField, 2);
        this.add(collectSignalActivityCheckBox, 3);
        this.add(startAutomationButton, 4);

        // validate re-lays out the changed children; repaint clears the removed ones from the
        // screen.
        this.validate();
        this.repaint();
    }

    /**
     * loaderButton is not removed here. If it is already on the panel, add(loaderButton, 1) moves
     * it, so calling this twice keeps the same layout.
     */
    private void configureInteractive() {
        this.remove(cpuClockCyclesLabel);
        this.remove(cpuClockCyclesField);
        this.remove(collectSignalActivityCheckBox);
        this.remove(startAutomationButton);

        cpuClockCyclesLabel.setText("Number of Clock Cycles to Run");
        this.add(loaderButton, 1);
        this.add(cpuClockCyclesLabel, 2);
        this.add(cpuClockCyclesField, 3);
        this.add(collectSignalActivityCheckBox, 4);
        this.add(startButton, 5);

        this.validate();
        this.repaint();
    }

    // Event Handler class for the "Automated Verification" check box
    private class AutomatedVerificationCheckBoxHandler implements ItemListener {
        /**
         * Responds to user toggling the "Automated Verification" check box.
         */
        public void itemStateChanged(ItemEvent e) {
            // Also runs for programmatic setSelected calls, not just user clicks.
            if (SparcController.this.automatedVerificationCheckBox.isSelected()) {
                // Open ResultsDatabase connection.
                try {
                    // The database opens before the layout switches, so a failure leaves the panel
                    // interactive.
                    SparcController.this.view.openResultsDatabase();
                    configureAutomated();
                } catch (AutomatedVerificationException automationException) {
                    System.err.printf("\nException: %s\n", automationException);
                    automationException.printStackTrace();
                    SparcController.this.automatedVerificationCheckBox.setEnabled(false);
                    // Fires this handler again with the box deselected, which runs the else branch
                    // and closes the results database.
                    SparcController.this.automatedVerificationCheckBox.setSelected(false);
                    configureInteractive();
                }
            } else {
                configureInteractive();
                // Also reached when update() or the error path above deselects the box.
                SparcController.this.view.closeResultsDatabase();
            }
        }
    }

    // Event Handler for the "Start Automation" button
    private class StartAutomationButtonHandler implements ActionListener {
        /**
         * Responds to user clicking on the "Start Automation" button.
         */
        public void actionPerformed(ActionEvent e) {
            // Parsed again here because the automated layout has its own run trigger. The field
            // value becomes the per-program cycle count; a refused count leaves the button enabled.
            SparcController.this.cpuClockCycles = Long.parseLong(SparcController.this.cpuClockCyclesField.getText());
            SparcController.this.view.setCyclesPerSimulationRun(SparcController.this.cpuClockCycles);
            SparcController.this.sparcSimulator.setCpuClockCycles(SparcController.this.cpuClockCycles);
            // Disable the "Start Automation Button" momentarily
            // to prevent concurrent requests to start a new
            // Automation Session before the current one is
            // complete.
            SparcController.this.startAutomationButton.setEnabled(false);

            // Start Automation Session in a separate Thread
            threadExecutor.execute(SparcController.this.automatedVerifier);
        }
    }

    // Event Handler for the Collect Signal Activity Check Box
    private class CollectSignalActivityCheckBoxHandler implements ItemListener {
        /**
         * Parent for the file dialog and error messages, so they centre on the controller.
         */
        private Component component;

        public CollectSignalActivityCheckBoxHandler(Component component) {
            this.component = component;
        }

        /**
         * Responds to user clicking on the "Collect Signal Activity" check box.
         */
        public void itemStateChanged(ItemEvent e) {
            // If the "Collect Signal Activity" check box is checked,
            // ask the user to select a file that lists the wires whose
            // signal activity will be traced.
            if (collectSignalActivityCheckBox.isSelected()) {
                // Open a file selection dialog box. The file will
                // contain a single-column list of wire names.
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setDialogTitle("file containing list of wires whose signal activity is to be collected");
                int returnValue = fileChooser.showOpenDialog(this.component);

                // If user selects file and returnValue is JFileChooser.APPROVE_OPTION,
                // then prepare for signal tracing.
                // Bring to front the Simulation Signal Waveform window.
                // Enable collection of signal activity.
                if (returnValue != JFileChooser.CANCEL_OPTION && returnValue != JFileChooser.ERROR_OPTION) {
                    assert returnValue == JFileChooser.APPROVE_OPTION;
                    File inputFile = fileChooser.getSelectedFile();
                    // An empty file name is treated like a missing selection.
                    if (inputFile != null && !inputFile.getName().equals("")) {
                        // Read the file containing the list of wires whose
                        // signal activity is to be traced.
                        // Duplicate wire names in the input file are ignored.
                        FileReader fileReader;
                        LineNumberReader lineNumberReader;
                        try {
                            fileReader = new FileReader(inputFile);
                            lineNumberReader = new LineNumberReader(fileReader);
                            // One entry per line, untrimmed. A blank line adds an empty-string
                            // entry, and duplicate lines collapse into one.
                            Set<String> wiresToTrace = new HashSet<String>();
                            String wireToTrace;
                            while ((wireToTrace = lineNumberReader.readLine()) != null) {
                                wiresToTrace.add(wireToTrace);
                            }
                            lineNumberReader.close();
                            fileReader.close();
                            // The wire list is set before collection is turned on, so collection
                            // never starts without its list.
                            SparcController.this.sparcSimulator.setWiresToTrace(wiresToTrace);
                            SparcController.this.sparcSimulator.setCollectingSignalActivity(true);
                            SparcController.this.view.showWaveformPanel();
                        } catch (FileNotFoundException fileNotFoundException) {
                            JOptionPane.showMessageDialog(component, "The file does not exist, is a directory rather than a regular file, "
                                    + "or for some other reason cannot be opened for reading.", "FileNotFoundException",
                                    JOptionPane.ERROR_MESSAGE);
                            // Unticking the box re-enters this handler through its else branch,
                            // which also turns collection off.
                            SparcController.this.collectSignalActivityCheckBox.setSelected(false);
                            SparcController.this.view.hideWaveformPanel();
                        } catch (IOException ioException) {
                            JOptionPane.showMessageDialog(component, ioException.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
                            SparcController.this.collectSignalActivityCheckBox.setSelected(false);
                            SparcController.this.view.hideWaveformPanel();
                        } catch (IllegalArgumentException illegalArgException) {
                            JOptionPane.showMessageDialog(component, illegalArgException.getMessage(), "IllegalArgumentException",
                                    JOptionPane.ERROR_MESSAGE);
                            SparcController.this.collectSignalActivityCheckBox.setSelected(false);
                            SparcController.this.view.hideWaveformPanel();
                        }
                    } else {
                        JOptionPane.showMessageDialog(component, "Invalid File Name", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
                        SparcController.this.collectSignalActivityCheckBox.setSelected(false);
                        SparcController.this.view.hideWaveformPanel();
                    }
                } // end test of whether user selected a file
                else {
                    // Indicates one of the following:
                    // a. user selected 'Cancel'
                    // b. a failure occurred.
                    // Treat this as if they failed to select a file.
                    // Disable signal activity collection.
                    // Leave Simulation Signal window closed.
                    SparcController.this.collectSignalActivityCheckBox.setSelected(false);
                    // setSelected(false) fires this listener again, so the else branch also turns
                    // collection off.
                    SparcController.this.view.hideWaveformPanel();
                }
            } // end test. of whether user indicated they want to collect signal activity.
            // If the "Collect Signal Activity" check box isn't checked,
            // stop collecting signal activity.
            // Close Simulation Signal Waveform window.
            else {
                // Reached both by the user unticking the box and by the error paths above.
                SparcController.this.sparcSimulator.setCollectingSignalActivity(false);
                SparcController.this.view.hideWaveformPanel();
            } // end-else
        }
    }

    // -----------------------------------------------------------------------------------------------------
    // This section contains the list of attribute declarations for this class.
    private JButton             startButton;
    private JLabel              cpuClockCyclesLabel;
    private JTextField          cpuClockCyclesField;
    private JButton             loaderButton;

    private JCheckBox           automatedVerificationCheckBox;
    private JButton             startAutomationButton;

    private JCheckBox           collectSignalActivityCheckBox;

    // Global Resources
    private SparcSimulation     sparcSimulator;
    private SparcView           view;

    // Local Resources
    private long                cpuClockCycles;
    private Loader              loader;
    private AutomatedVerification automatedVerifier;
    private ExecutorService     threadExecutor;

    // Constants
    private final static int    CONTROLLER_HEIGHT = 76;

}

/*
 * Runs whole-chip simulations end to end and checks what they leave behind: memory contents,
 * illegal-instruction events, wire traces, the controller's start buttons and the stored results
 * of automated verification. Each test builds a SparcSimulation, joins it to a view, a listener or
 * callbacks, fixes the number of CPU clock cycles and calls run(). Programs come from
 * TestPrograms.executable and reach memory through Loader, either by loadFirstTestCase or by
 * AutomatedVerification; the wire-trace test loads none and runs only the boot code. Tests that
 * use the testCases or results databases drop and rebuild them first, so they do not depend on the
 * order the tests run in.
 */
package com.renbedex.sparc.fss;

import static com.renbedex.sparc.fss.TestPrograms.*;
import static org.junit.jupiter.api.Assertions.*;

import byucc.jhdl.base.SimulatorCallback;
import byucc.jhdl.base.Wire;

import com.renbedex.sparc.fss.controller.AutomatedVerification;
import com.renbedex.sparc.fss.controller.Loader;
import com.renbedex.sparc.fss.controller.SparcController;
import com.renbedex.sparc.fss.event.IllegalInstructionExceptionEvent;
import com.renbedex.sparc.fss.event.SparcSimulationListener;
import com.renbedex.sparc.fss.model.SparcSimulation;
import com.renbedex.sparc.fss.view.SparcView;
import com.renbedex.sparc.postsimulation.AutomatedVerificationResultsTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SimulatorJobsTest {

    @Test
    void programLoadedFromTestCaseRowLeavesItsSumAndStoresOnAfterIt() throws Exception {
        // Every byte of these operands differs and no byte addition carries, so a swapped or lost
        // byte changes the result: the sum is 0x1223344556677889 and its double
        // 0x2446688AACCEF112, where 0x89 * 2 carries into the next byte.
        long operand1 = 0x1122334455667788L, operand2 = 0x0101010101010101L;
        // The three zeros fill DATA + 16 to DATA + 32, which covers SUM (DATA + 0x18) and SUM + 8,
        // so those doublewords are in memory before the run and read 0 unless the program stores
        // to them.
        makeTestCases(new long[][] { { operand1, operand2, operand1 + operand2 } },
                new byte[][] { executable(SUM_PROGRAM, operand1, operand2, 0, 0, 0) });
        SparcSimulation simulation = new SparcSimulation();
        simulation.setSparcSimulationListener(new SparcView(simulation));
        loadFirstTestCase(simulation);

        simulation.setCpuClockCycles(SUM_PROGRAM_CYCLES);
        simulation.run();

        // doublewordAt reads through the memory table, so this also checks that the table puts the
        // most significant byte at the lowest address.
        assertEquals(operand1 + operand2, doublewordAt(simulation, SUM));
        assertEquals(2 * (operand1 + operand2), doublewordAt(simulation, SUM + 8));
    }

    @Test
    void aCycleCountThatIsNotANumberOrIsRefusedLeavesEitherStartButtonEnabled() throws Exception {
        makeTestCases(new long[][] { { 5, 7, 12 } }, new byte[][] { executable(SUM_PROGRAM, 5, 7, 0, 0, 0) });
        // Joined as SparcCaseStudy joins them.
        SparcSimulation simulation = new SparcSimulation();
        SparcView view = new SparcView(simulation);
        simulation.setSparcSimulationListener(view);
        SparcController controller = new SparcController(simulation, view);
        // The cycle-count field is found only by its position on the panel, so reordering the
        // panel's components breaks this cast.
        JTextField cycles = (JTextField) controller.getComponent(3);

        for (String start : List.of("Start Simulation Run", "Start Automation")) {
            // Start Automation is pressed only after the Automated Verification box has been
            // ticked.
            if (start.equals("Start Automation"))
                control(controller, "Automated Verification").doClick();
            AbstractButton button = control(controller, start);
            cycles.setText("");
            // The empty text fails to parse and the exception comes out of doClick; the button
            // must stay enabled so another count can be tried.
            assertThrows(NumberFormatException.class, button::doClick);
            assertTrue(button.isEnabled());
            cycles.setText("-5");
            // Comparing the class rules out NumberFormatException, a subclass of
            // IllegalArgumentException, so -5 must parse and then be refused as a count, not fail
            // as text.
            assertEquals(IllegalArgumentException.class, assertThrows(IllegalArgumentException.class, button::doClick).getClass());
            assertTrue(button.isEnabled());
        }
        // Unticks the box that the loop ticked.
        control(controller, "Automated Verification").doClick();
    }

    /** The button or check box with this text on the controller's panel. */
    private static AbstractButton control(SparcController controller, String text) {
        // Only the panel's direct children are searched and the text must match exactly.
        for (Component component : controller.getComponents())
            if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(text))
                return (AbstractButton) component;
        throw new AssertionError(text + " is not on the panel");
    }

    @Test
    void undecodedInstructionIsHeardThenCleared() throws Exception {
        int[] program = { 0x82102001,   // or   %g0, 1, %g1
                          0x84006001,   // add  %g1, 1, %g2: the immediate form is not decoded
                          0x8f414000, 0x81c1c000, 0x01000000 };  // loop on itself
        // One row of zeros is enough because this program reads no data; executable(program) gives
        // it an empty data segment.
        makeTestCases(new long[][] { { 0, 0, 0 } }, new byte[][] { executable(program) });
        SparcSimulation simulation = new SparcSimulation();
        loadFirstTestCase(simulation);
        // Events are recorded in the order heard, each with its cycle, so the assertion checks
        // order as well as count.
        final List<String> heard = new ArrayList<String>();
        simulation.setSparcSimulationListener(new SparcSimulationListener() {
            public void illegalInstructionExceptionDetected(IllegalInstructionExceptionEvent e) {
                heard.add("detected " + e.getCycle());
            }

            public void illegalInstructionExceptionNotDetected(IllegalInstructionExceptionEvent e) {
                heard.add("not detected " + e.getCycle());
            }
        });

        simulation.setCpuClockCycles(40);
        simulation.run();

        // The control starts in a random state, so it may trap before its reset sequence ends.
        heard.removeIf(event -> Integer.parseInt(event.replaceAll("\\D", "")) < 21);
        // After the reset window only one trap is heard, at cycle 26, and it is cleared at 28; the
        // RD, JMPL and NOP loop raises no more.
        assertEquals(List.of("detected 26", "not detected 28"), heard);
    }

    @Test
    void tracedWiresHoldTheirChangesByCycleAndUnknownNamesAreRefused() {
        SparcSimulation simulation = new SparcSimulation();
        simulation.setSparcSimulationListener(new SparcView(simulation));
        // Names are relative to the test bench: "phi1" is found later as fullChipTestBench/phi1.
        simulation.setWiresToTrace(Set.of("phi1", "fullChip/iu/control/CONTROL2NPCSRCMUXsel"));
        simulation.setCollectingSignalActivity(true);
        // For each wire, cycle maps to its bits, least significant first: select value 1 is [true,
        // false] and 2 is [false, true].
        final Map<Wire, TreeMap<Long, List<Boolean>>> traces = new HashMap<Wire, TreeMap<Long, List<Boolean>>>();
        // The traces are cleared at the end of the run, so they are read at its last update.
        simulation.addSimulatorCallback(new SimulatorCallback() {
            public void simulatorReset() {
            }

            public void simulatorRefresh(int cycle, int phase) {
            }

            public void simulatorUpdate(int cycle, int phase) {
                // A fresh TreeMap copy is taken at each update, so the last copy survives the
                // clearing at the end of the run.
                for (Map.Entry<Wire, ? extends Map<Long, ? extends List<Boolean>>> trace :
                        simulation.getWiresBeingTraced().entrySet())
                    traces.put(trace.getKey(), new TreeMap<Long, List<Boolean>>(trace.getValue()));
            }
        });

        simulation.setCpuClockCycles(18);
        simulation.run();

        TreeMap<Long, List<Boolean>> phi1 = traces.get(simulation.findNamed("fullChipTestBench/phi1"));
        // phi1 changes every cycle, so each of the 18 cycles has an entry, high on even cycles.
        assertEquals(18, phi1.size());
        for (long cycle = 0; cycle < 18; cycle++)
            assertEquals(List.of(cycle % 2 == 0), phi1.get(cycle));
        // nPCSrcMux select: 0 in the reset state (cycle 2), 1 after it, 2 for the boot code's JMPL
        // (cycles 14 and 15).
        TreeMap<Long, List<Boolean>> select = traces.get(simulation.findNamed("fullChipTestBench/fullChip/iu/control/CONTROL2NPCSRCMUXsel"));
        // Only changes are stored, so floorEntry gives the value held at a cycle: floorEntry(13)
        // returns the last change at or before 13.
        assertEquals(List.of(false, false), select.floorEntry(3L).getValue());
        assertEquals(List.of(true, false), select.floorEntry(13L).getValue());
        assertEquals(List.of(false, true), select.floorEntry(14L).getValue());
        assertEquals(List.of(true, false), select.floorEntry(17L).getValue());
        // The entry at 14 must differ from the one before it, so the change to 2 is recorded at
        // cycle 14 itself.
        assertNotEquals(select.lowerEntry(14L).getValue(), select.get(14L));

        assertThrows(IllegalArgumentException.class, () -> simulation.setWiresToTrace(Set.of("fullChip/iu/noSuchWire")));
    }

    @Test
    void automatedVerificationStoresOneResultPerTestCaseAndTheViewerJudgesThem() throws Exception {
        // Dropping results means the table model later sees only this test's two rows.
        dropDatabase("results");
        // The second row expects 1, which is not the sum, so it is meant to fail; 5 + 7 = 12
        // passes.
        long[][] rows = { { 5, 7, 12 }, { 0x1122334455667788L, 0x0101010101010101L, 1 } };
        makeTestCases(rows, new byte[][] { executable(SUM_PROGRAM, 5, 7, 0, 0, 0),
                executable(SUM_PROGRAM, rows[1][0], rows[1][1], 0, 0, 0) });
        // Joined as SparcCaseStudy and SparcController join them.
        SparcSimulation simulation = new SparcSimulation();
        SparcView view = new SparcView(simulation);
        simulation.setSparcSimulationListener(view);
        simulation.addSimulatorCallback(view);
        // This loader's database stays open until the interactive run below has finished.
        Loader loader = new Loader(null, simulation);
        view.openResultsDatabase();
        view.setCyclesPerSimulationRun(SUM_PROGRAM_CYCLES);
        simulation.setCpuClockCycles(SUM_PROGRAM_CYCLES);

        AutomatedVerification verification = new AutomatedVerification(loader, simulation, view);
        // run() completes before isFinished is read, one stored result per test case.
        verification.run();
        assertTrue(verification.isFinished());
        view.closeResultsDatabase();
        // Unticking the box closes the results database; the next interactive run must still
        // reach the refresh of the callback registered after the view, as SparcController is.
        final List<Integer> refreshed = new ArrayList<Integer>();
        simulation.addSimulatorCallback(new SimulatorCallback() {
            public void simulatorReset() {
            }

            public void simulatorRefresh(int cycle, int phase) {
                refreshed.add(cycle);
            }

            public void simulatorUpdate(int cycle, int phase) {
            }
        });
        // This run repeats the last loaded program for SUM_PROGRAM_CYCLES cycles, 0 to 89.
        simulation.run();
        // The callback is refreshed once, at the last cycle: 90 - 1 = 89.
        assertEquals(List.of(SUM_PROGRAM_CYCLES - 1), refreshed);
        loader.shutDownRDBMS();

        AutomatedVerificationResultsTableModel results = new AutomatedVerificationResultsTableModel();
        assertEquals(2, results.getRowCount());
        Map<Object, Object> passByOperand1 = new HashMap<Object, Object>();
        for (int row = 0; row < 2; row++) {
            assertEquals("Sputnik004", results.getValueAt(row, 0));
            // Column 0 is the chip release, 1 operand 1 and 5 the pass flag; keying by operand 1
            // avoids depending on row order.
            passByOperand1.put(results.getValueAt(row, 1), results.getValueAt(row, 5));
        }
        assertEquals(Map.of(5L, true, rows[1][0], false), passByOperand1);
        results.disconnectFromTestCasesDatabase();
        results.disconnectFromResultsDatabase();
    }
}

/*
 * Checks two view classes: ResultsDatabase, which stores test results in a Derby database, and
 * Waveform, which turns per-cycle signal changes into plot points.
 */
package com.renbedex.sparc.fss.view;

import static org.junit.jupiter.api.Assertions.*;

import com.renbedex.sparc.fss.TestPrograms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ViewTest {

    @Test
    void resultsDatabaseKeepsOneRowPerChipReleaseAndTestCase() throws Exception {
        TestPrograms.dropDatabase("results");
        ResultsDatabase db = new ResultsDatabase();
        db.addResultToDatabase(new Result("Sputnik004", 7, 1));
        // A second result with the same release and test case is not stored; the first, with sum
        // 1, is kept.
        db.addResultToDatabase(new Result("Sputnik004", 7, 2));
        // The same test case under another release is a separate row.
        db.addResultToDatabase(new Result("Sputnik005", 7, 3));
        db.addResultToDatabase(new Result("Sputnik004", 8, 4));

        List<String> rows = new ArrayList<String>();
        try (Connection connection = DriverManager.getConnection("jdbc:derby:results");
             ResultSet results = connection.createStatement().executeQuery(
                     "SELECT \"chipRelease\", \"testCaseID\", \"actualSum\" FROM \"ADDTestCasesResults\" ORDER BY \"actualSum\"")) {
            while (results.next())
                rows.add(results.getString(1) + " " + results.getLong(2) + " " + results.getLong(3));
        }
        db.shutDownRDBMS();
        assertEquals(List.of("Sputnik004 7 1", "Sputnik005 7 3", "Sputnik004 8 4"), rows);
    }

    @Test
    void waveformStepsAtTransitionsAndExtendsToTheEndOfEachCycle() {
        Waveform waveform = new Waveform(50, 100);
        waveform.setXMaximumCycles(10);

        // A transition at cycle 0 to high starts at (0, 45); the cycle with no transition adds no
        // point.
        waveform.transition(0, true);
        waveform.noTransition(1);
        // Going low at cycle 2 steps at x 20 from 45 to 55, and the line is carried to x 30, the
        // end of cycle 2.
        waveform.transition(2, false);

        double[][] expected = { { 0, 45 }, { 20, 45 }, { 20, 55 }, { 30, 55 } };
        assertEquals(expected.length, waveform.pointsCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], waveform.getXPoint(i));
            assertEquals(expected[i][1], waveform.getYPoint(i));
        }
        waveform.clearHistory();
        assertTrue(waveform.isEmpty());
    }
}

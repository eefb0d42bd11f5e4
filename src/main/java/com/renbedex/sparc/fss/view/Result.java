/*
 * Read-only holder for one test outcome: the chip release, the test case ID and the sum read back,
 * handed to ResultsDatabase for storage.
 */
package com.renbedex.sparc.fss.view;

public class Result {

    public Result(String chipRelease, long testCaseID, long actualSum) {
        this.chipRelease = chipRelease;
        this.testCaseID = testCaseID;
        this.actualSum = actualSum;
    }

    public String getChipRelease() {
        return chipRelease;
    }

    public long getTestCaseID() {
        return testCaseID;
    }

    public long getActualSum() {
        return actualSum;
    }

    private String chipRelease;
    private long testCaseID;
    private long actualSum;

}

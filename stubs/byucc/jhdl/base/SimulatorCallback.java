// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * Told by an HWSystem when it resets, after each half of a cycle, and at the end of a run.
 */
public interface SimulatorCallback {

    void simulatorReset();

    void simulatorRefresh(int cycle, int phase);

    void simulatorUpdate(int cycle, int phase);
}

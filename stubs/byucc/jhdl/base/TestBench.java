// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * Marks the cell around the design under test. Its clock() runs first in every cycle and its puts
 * take effect at once, before the design's clocked cells load.
 */
public interface TestBench {
}

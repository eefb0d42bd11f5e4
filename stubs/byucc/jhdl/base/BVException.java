// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A bit outside a BV; never thrown here.
 */
public class BVException extends RuntimeException {
}

// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A wire without a valid value; never thrown here, as every value is defined.
 */
public class WireValueException extends RuntimeException {
}

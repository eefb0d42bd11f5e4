// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * Marks an object that reads wire values from outside the design, see Wire.getBV.
 */
public interface Browser {
}

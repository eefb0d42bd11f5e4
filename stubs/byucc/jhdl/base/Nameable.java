// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * Something that HWSystem.findNamed can find by its path: a cell or a wire.
 */
public interface Nameable {
}

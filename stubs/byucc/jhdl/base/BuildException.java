// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A design that cannot be built.
 */
public class BuildException extends RuntimeException {
    public BuildException(String message) {
        super(message);
    }
}

// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A clocked cell: only its reset() and clock() run.
 */
public class Synchronous extends Cell {

    public Synchronous(Node parent) {
        super(parent, null);
        propagateOn = false;
    }
}

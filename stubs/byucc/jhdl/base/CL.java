// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A combinational cell: only its propagate() runs.
 */
public class CL extends Cell {

    public CL(Node parent) {
        super(parent, null);
        clockOn = false;
    }
}

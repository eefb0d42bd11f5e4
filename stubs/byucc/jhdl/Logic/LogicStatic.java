// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.Logic;

import byucc.jhdl.base.Cell;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * A structural cell.
 */
public class LogicStatic extends Cell {

    public LogicStatic(Node parent, String name) {
        super(parent, name);
    }

    /**
     * One wider wire made of the given ones, the first most significant; reads and puts go through
     * to them.
     */
    public static Wire concat(Node parent, Wire... wires) {
        return new Wire(wires);
    }
}

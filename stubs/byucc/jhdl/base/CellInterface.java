// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * One port in a cell class's cell_interface, made by Cell.in, Cell.out or Cell.clk.
 */
public class CellInterface {

    final String name;
    final int width;
    final boolean clock;

    CellInterface(String name, int width, boolean clock) {
        this.name = name;
        this.width = width;
        this.clock = clock;
    }
}

// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A cursor over wires.
 */
public class WireList {

    private final Wire[] wires;
    private int position;

    WireList(Wire[] wires) {
        this.wires = wires;
    }

    public boolean atEnd() {
        return position >= wires.length;
    }

    public Wire getWire() {
        return wires[position];
    }

    public void next() {
        position++;
    }
}

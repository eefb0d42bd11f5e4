// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

import java.util.HashMap;
import java.util.Map;

/**
 * A hardware cell. Its ports are declared in its class's public static cell_interface and bound
 * with connect(). The HWSystem runs its propagate() when a wire it read changes, and its clock()
 * once a cycle while its clock wire is high (every cycle when it has no clock port).
 */
public class Cell extends Node {

    final Map<String, Wire> ports = new HashMap<String, Wire>();
    Wire clockWire;
    boolean clockOn = true;
    boolean propagateOn = true;

    protected Cell(Node parent, String name) {
        super(parent, name);
        system.cells.add(this);
    }

    public static CellInterface in(String name, int width) {
        return new CellInterface(name, width, false);
    }

    public static CellInterface out(String name, int width) {
        return new CellInterface(name, width, false);
    }

    public static CellInterface clk(String name) {
        return new CellInterface(name, 1, true);
    }

    /**
     * Binds w to a port of this cell's cell_interface; a clk port makes w this cell's clock.
     */
    public Wire connect(String port, Wire w) {
        CellInterface declared = declaredPort(port);
        if (declared.width != w.getWidth())
            throw new BuildException(port + " of " + getClass().getSimpleName() + " is " + declared.width
                    + " bits wide, but the wire connected to it is " + w.getWidth());
        if (declared.clock)
            clockWire = w;
        ports.put(port, w);
        return w;
    }

    private CellInterface declaredPort(String port) {
        try {
            for (CellInterface declared : (CellInterface[]) getClass().getField("cell_interface").get(null))
                if (declared.name.equals(port))
                    return declared;
        } catch (ReflectiveOperationException e) {
            throw new BuildException(getClass().getSimpleName() + " has no cell_interface");
        }
        throw new BuildException(getClass().getSimpleName() + " declares no port " + port);
    }

    protected void clockMethodIsDisabled(boolean disabled) {
        clockOn = !disabled;
    }

    protected void propagateMethodIsDisabled(boolean disabled) {
        propagateOn = !disabled;
    }

    public void propagate() {
    }

    public void clock() {
    }

    public void reset() {
    }

    /**
     * Puts the values that this cell drives at the start of cycle t; only clock drivers do.
     */
    protected void startCycle(int t) {
    }
}

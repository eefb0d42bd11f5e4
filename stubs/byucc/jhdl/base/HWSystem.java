// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The top of a design, and its simulator.
 *
 * reset() sets the clock count to 0, runs reset() on every cell, evaluates every combinational
 * cell once, lets the design settle and tells the callbacks. Each cycle t of cycle(n) then:
 * 1. the clock drivers put their value for t, the design settles, simulatorUpdate(t, 0);
 * 2. each TestBench cell clocks; its puts take effect at once and the design settles;
 * 3. every other clocked cell whose clock wire is high, or that has no clock port, clocks: all of
 *    them read before any of their puts takes effect; then the design settles;
 * 4. the clock count becomes t + 1, simulatorUpdate(t, 1).
 * After the n cycles, simulatorRefresh(t of the last cycle, 1).
 * Settling runs a combinational cell's propagate() again only when a wire that it read changed.
 */
public class HWSystem extends Node {

    final List<Cell> cells = new ArrayList<Cell>();
    private final List<SimulatorCallback> callbacks = new CopyOnWriteArrayList<SimulatorCallback>();
    private final LinkedHashSet<Cell> toPropagate = new LinkedHashSet<Cell>();
    private final List<Runnable> deferredPuts = new ArrayList<Runnable>();
    private boolean deferring;
    private Cell propagating;
    private int totalClockCount;

    public HWSystem() {
        super(null, null);
    }

    public void addSimulatorCallback(SimulatorCallback callback) {
        callbacks.add(callback);
    }

    public void removeSimulatorCallback(SimulatorCallback callback) {
        callbacks.remove(callback);
    }

    public int getTotalClockCount() {
        return totalClockCount;
    }

    public void reset() {
        totalClockCount = 0;
        for (Cell cell : cells)
            cell.reset();
        for (Cell cell : cells)
            if (cell.propagateOn)
                toPropagate.add(cell);
        settle();
        for (SimulatorCallback callback : callbacks)
            callback.simulatorReset();
    }

    public void cycle(int n) {
        int t = totalClockCount - 1;
        for (int i = 0; i < n; i++) {
            t = totalClockCount;
            for (Cell cell : cells)
                cell.startCycle(t);
            settle();
            for (SimulatorCallback callback : callbacks)
                callback.simulatorUpdate(t, 0);

            for (Cell cell : cells)
                if (cell.clockOn && cell instanceof TestBench) {
                    cell.clock();
                    settle();
                }

            deferring = true;
            for (Cell cell : cells)
                if (cell.clockOn && !(cell instanceof TestBench)
                        && (cell.clockWire == null || cell.clockWire.getB(cell)))
                    cell.clock();
            deferring = false;
            for (Runnable put : deferredPuts)
                put.run();
            deferredPuts.clear();
            settle();

            totalClockCount = t + 1;
            for (SimulatorCallback callback : callbacks)
                callback.simulatorUpdate(t, 1);
        }
        for (SimulatorCallback callback : callbacks)
            callback.simulatorRefresh(t, 1);
    }

    /**
     * instance names separated by '/' from this system down; the last part names a cell, a wire
     * made with that name in the cell above it, or a port of that cell. Null when nothing matches.
     */
    public Nameable findNamed(String path) {
        String[] parts = path.split("/");
        Node node = this;
        for (int i = 0; i < parts.length - 1 && node != null; i++)
            node = node.children.get(parts[i]);
        if (node == null)
            return null;
        String last = parts[parts.length - 1];
        if (node.children.containsKey(last))
            return node.children.get(last);
        if (node.wires.containsKey(last))
            return node.wires.get(last);
        return node instanceof Cell ? ((Cell) node).ports.get(last) : null;
    }

    void write(final Wire wire, final Node driver, final long value, final int hi, final int lo) {
        if (deferring)
            deferredPuts.add(() -> wire.set(driver, value, hi, lo));
        else
            wire.set(driver, value, hi, lo);
    }

    void changed(Wire base) {
        for (Cell reader : base.readers)
            if (reader.propagateOn)
                toPropagate.add(reader);
    }

    void noteRead(Wire[] bases) {
        if (propagating != null)
            for (Wire base : bases)
                base.readers.add(propagating);
    }

    private void settle() {
        while (!toPropagate.isEmpty()) {
            Iterator<Cell> next = toPropagate.iterator();
            propagating = next.next();
            next.remove();
            try {
                propagating.propagate();
            } finally {
                propagating = null;
            }
        }
    }
}

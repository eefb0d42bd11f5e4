// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.Logic;

import byucc.jhdl.base.Cell;
import byucc.jhdl.base.Node;
import byucc.jhdl.base.Wire;

/**
 * A structural cell that builds wires and primitive cells inside itself. It may also behave: its
 * propagate(), clock() and reset() run unless switched off.
 */
public class Logic extends LogicStatic {

    public Logic(Node parent) {
        this(parent, null);
    }

    public Logic(Node parent, String name) {
        super(parent, name);
    }

    public Wire wire(int width) {
        return new Wire(this, width, null);
    }

    public Wire wire(int width, String name) {
        return new Wire(this, width, name);
    }

    /**
     * A wire that nothing needs to read.
     */
    public Wire nc(int width) {
        return wire(width);
    }

    public Wire constant(int width, long value) {
        return constant_o(wire(width), value, null);
    }

    public Wire constant_o(final Wire w, final long value, String name) {
        new Cell(this, name == null ? "constant" : name) {
            public void propagate() {
                w.putL(this, value);
            }
        };
        return w;
    }

    /**
     * A new 1-bit wire, a AND b.
     */
    public Wire and(final Wire a, final Wire b) {
        final Wire o = wire(1);
        new Cell(this, "and") {
            public void propagate() {
                o.putB(this, a.getB(this) && b.getB(this));
            }
        };
        return o;
    }

    public Wire signExtend_o(final Wire in, final Wire out) {
        new Cell(this, "signExtend") {
            public void propagate() {
                int unused = 64 - in.getWidth();
                out.putL(this, (in.getL(this) << unused) >> unused);
            }
        };
        return out;
    }

    public Wire mux_o(Wire d0, Wire d1, Wire sel, Wire out, String name) {
        return mux(new Wire[] { d0, d1 }, sel, out, name);
    }

    public Wire mux_o(Wire d0, Wire d1, Wire d2, Wire d3, Wire sel, Wire out, String name) {
        return mux(new Wire[] { d0, d1, d2, d3 }, sel, out, name);
    }

    public Wire mux_o(Wire d0, Wire d1, Wire d2, Wire d3, Wire d4, Wire d5, Wire d6, Wire d7, Wire sel, Wire out,
            String name) {
        return mux(new Wire[] { d0, d1, d2, d3, d4, d5, d6, d7 }, sel, out, name);
    }

    /**
     * out follows the data wire that sel selects.
     */
    private Wire mux(final Wire[] data, final Wire sel, final Wire out, String name) {
        new Cell(this, name == null ? "mux" : name) {
            public void propagate() {
                out.putL(this, data[sel.get(this)].getL(this));
            }
        };
        return out;
    }

    public Wire regce_o(Wire clk, Wire d, Wire ce, Wire q) {
        return regce_o(clk, d, ce, q, null);
    }

    /**
     * A register: q takes d in a cycle when clk and ce are high, and is 0 after reset.
     */
    public Wire regce_o(final Wire clk, final Wire d, final Wire ce, final Wire q, String name) {
        new Cell(this, name == null ? "regce" : name) {
            public void clock() {
                if (clk.getB(this) && ce.getB(this))
                    q.putL(this, d.getL(this));
            }

            public void reset() {
                q.putL(this, 0L);
            }
        };
        return q;
    }

    /**
     * w is high during cycle t when pattern.charAt(t % pattern.length()) is '1'.
     */
    public void clockDriver(final Wire w, final String pattern) {
        new Cell(this, "clockDriver") {
            protected void startCycle(int t) {
                w.putB(this, pattern.charAt(t % pattern.length()) == '1');
            }
        };
    }
}

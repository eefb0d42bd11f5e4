// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A wire of any width. A wire made in a cell holds its own bits; gw, range and a joining wire
 * are views that share the bits of the wires they come from. The Node given to a get or put is
 * the cell that reads or drives.
 */
public class Wire implements Nameable {

    private final HWSystem system;
    // Where bit i lives: bit bitOf[i] of the wire baseOf[i] that holds it.
    private final Wire[] baseOf;
    private final int[] bitOf;
    // The wires that hold the bits of this one, each once.
    private final Wire[] bases;

    // Only in a wire that holds its bits.
    private Node maker;
    private String name;
    private long[] words;
    private Node driver;
    final Set<Cell> readers = new LinkedHashSet<Cell>();

    /**
     * A new wire made in maker; a null name is made up, unique in the maker.
     */
    public Wire(Node maker, int width, String name) {
        system = maker.getSystem();
        this.maker = maker;
        this.name = Node.unique(maker.wires, name == null ? "w" : name);
        maker.wires.put(this.name, this);
        words = new long[(width + 63) / 64];
        baseOf = new Wire[width];
        bitOf = new int[width];
        for (int i = 0; i < width; i++) {
            baseOf[i] = this;
            bitOf[i] = i;
        }
        bases = new Wire[] { this };
    }

    /**
     * A wire that joins parts, the first one most significant.
     */
    public Wire(Wire... parts) {
        int width = 0;
        for (Wire part : parts)
            width += part.getWidth();
        system = parts[0].system;
        baseOf = new Wire[width];
        bitOf = new int[width];
        int i = 0;
        for (int p = parts.length - 1; p >= 0; p--) {
            System.arraycopy(parts[p].baseOf, 0, baseOf, i, parts[p].getWidth());
            System.arraycopy(parts[p].bitOf, 0, bitOf, i, parts[p].getWidth());
            i += parts[p].getWidth();
        }
        bases = distinct(baseOf);
    }

    private Wire(Wire from, int hi, int lo) {
        system = from.system;
        baseOf = new Wire[hi - lo + 1];
        bitOf = new int[hi - lo + 1];
        System.arraycopy(from.baseOf, lo, baseOf, 0, baseOf.length);
        System.arraycopy(from.bitOf, lo, bitOf, 0, bitOf.length);
        bases = distinct(baseOf);
    }

    private static Wire[] distinct(Wire[] wires) {
        Set<Wire> set = new LinkedHashSet<Wire>();
        for (Wire w : wires)
            set.add(w);
        return set.toArray(new Wire[0]);
    }

    public int getWidth() {
        return baseOf.length;
    }

    public boolean isAtomic() {
        return getWidth() == 1;
    }

    public Wire gw(int bit) {
        return range(bit, bit);
    }

    public Wire range(int hi, int lo) {
        return new Wire(this, hi, lo);
    }

    // Reading

    public int get(Node reader) {
        return (int) getL(reader);
    }

    public boolean getB(Node reader) {
        return getL(reader, 0, 0) != 0;
    }

    public boolean getB(Node reader, int bit) {
        return getL(reader, bit, bit) != 0;
    }

    public long getL(Node reader) {
        return getL(reader, Math.min(getWidth(), 64) - 1, 0);
    }

    public long getL(Node reader, int hi, int lo) {
        system.noteRead(bases);
        long value = 0;
        for (int i = hi; i >= lo; i--)
            value = (value << 1) | bit(i);
        return value;
    }

    private long bit(int i) {
        int b = bitOf[i];
        return (baseOf[i].words[b >> 6] >>> (b & 63)) & 1L;
    }

    public BV getBV(Browser browser) {
        boolean[] bits = new boolean[getWidth()];
        for (int i = 0; i < bits.length; i++)
            bits[i] = bit(i) != 0;
        return new BV(bits);
    }

    // Driving

    public void put(Node driver, int value) {
        putL(driver, value);
    }

    public void putB(Node driver, boolean value) {
        putL(driver, value ? 1L : 0L);
    }

    public void putB(Node driver, boolean value, int bit) {
        putL(driver, value ? 1L : 0L, bit, bit);
    }

    public void putL(Node driver, long value) {
        putL(driver, value, getWidth() - 1, 0);
    }

    public void putL(Node driver, long value, int hi, int lo) {
        system.write(this, driver, value, hi, lo);
    }

    /**
     * Sets bits hi..lo from value, marking each wire whose bits change; called by the HWSystem
     * when the put takes effect.
     */
    void set(Node driver, long value, int hi, int lo) {
        for (int i = lo; i <= hi; i++) {
            long newBit = i - lo < 64 ? (value >>> (i - lo)) & 1L : 0L;
            Wire base = baseOf[i];
            base.driver = driver;
            if (bit(i) != newBit) {
                base.words[bitOf[i] >> 6] ^= 1L << (bitOf[i] & 63);
                system.changed(base);
            }
        }
    }

    public Node getSourceCell() {
        return baseOf[0].driver;
    }

    // Naming

    public WireList getAtomicWires() {
        Wire[] bits = new Wire[getWidth()];
        for (int i = 0; i < bits.length; i++)
            bits[i] = gw(i);
        return new WireList(bits);
    }

    /**
     * The maker's path below the test bench, then the wire's name; a part of a wire adds [bit] or
     * [hi:lo], and a joined wire lists its parts, most significant first, separated by ','.
     */
    public String getCanonicalName() {
        StringBuilder joined = new StringBuilder();
        int hi = getWidth() - 1;
        while (hi >= 0) {
            int lo = hi;
            while (lo > 0 && baseOf[lo - 1] == baseOf[hi] && bitOf[lo - 1] == bitOf[lo] - 1)
                lo--;
            Wire base = baseOf[hi];
            String path = base.maker.getFullNameNoTestBench();
            joined.append(joined.length() == 0 ? "" : ",").append(path.isEmpty() ? "" : path + "/").append(base.name);
            if (hi - lo + 1 < base.getWidth())
                joined.append("[").append(bitOf[hi]).append(lo == hi ? "" : ":" + bitOf[lo]).append("]");
            hi = lo - 1;
        }
        return joined.toString();
    }

    public String toString() {
        return getCanonicalName();
    }
}

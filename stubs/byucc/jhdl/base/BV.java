// Stand-in for the JHDL library, written for this project: only what the project calls.
package byucc.jhdl.base;

/**
 * A copy of a wire's value, bit 0 least significant.
 */
public class BV {

    private final boolean[] bits;

    BV(boolean[] bits) {
        this.bits = bits;
    }

    public int getWidth() {
        return bits.length;
    }

    public boolean getBit(int i) {
        return bits[i];
    }
}

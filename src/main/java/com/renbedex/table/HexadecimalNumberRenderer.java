package com.renbedex.table;

import java.awt.Dimension;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A {@link javax.swing.table.DefaultTableCellRenderer} for {@link javax.swing.JTable}s displaying
 * <code>Byte</code> and <code>Long</code> data in hexadecimal representation. The {@link #setValue(Object value)} method
 * converts the value to <code>long</code> and uses {@link Long#toHexString(long)} before rendering.
 * This class was designed to be used with 8-bit and 64-bit data types only. Internally, {@link #setValue(Object value)}
 * {@code instanceof} checks <code>value</code> and casts it to its corresponding {@link Number} subclass.
 * To make the output look good, {@link #setValue(Object value)} and {@link #toPaddedHexString(String inputHexString, int len)}
 * pad the output with leading zeros.
 */
public class HexadecimalNumberRenderer extends DefaultTableCellRenderer
{
    /**
     * A cell renderer to display values in hexadecimal format, right-aligned.
     */
    public HexadecimalNumberRenderer()
    {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Converts given <code>value</code> to hexadecimal <code>String</code> representation; always pads to the
     * correct width using a <code>StringBuffer</code>.
     * @param value The <code>value</code> to display in the cell is internally passed as an Object, but must be of
     * type <code>Long</code> or <code>Byte</code>.
     */
    @Override
    public void setValue(Object value)
    {
        if (value == null) {
            setText("");
        } else {
            // This check runs only when assertions are enabled. Without them, any other type falls
            // through to the Long cast and throws ClassCastException.
            assert value instanceof Byte || value instanceof Long :
                    "HexadecimalNumberRenderer is guaranteed to support only Byte and Long";
            // The byte is masked to its unsigned value so a negative byte gives two digits: -1
            // becomes "ff", not sixteen f's. Long.toHexString already treats a negative long as
            // unsigned, giving up to 16 digits.
            setText(
                    value instanceof Byte ?
                    toPaddedHexString(Long.toHexString(((Byte) value) & 0xFFL), 2) :
                    toPaddedHexString(Long.toHexString(((Long) value)), 16)
            );
        }
    }

    /**
     * Pads <code>inputHexString</code> to <code>len</code> characters.
     * @param inputHexString The <code>String</code> containing input hexadecimal number data.
     * @param len The number of digits, including leading zeros, that <code>inputHexString</code> will be padded to.
     * @return A padded hexadecimal string.
     */
    private String toPaddedHexString(String inputHexString, int len) {
        // Both callers satisfy this. Long.toHexString never returns an empty string, and the
        // masked byte needs at most 2 digits.
        assert 1 <= inputHexString.length() && inputHexString.length() <= len :
                "inputHexString was shorter than 1 character or longer than " + len + " characters";

        StringBuffer paddedHexString = new StringBuffer(inputHexString);
        // Zeros are prepended until the length is reached. For example, "a" with len 2 becomes
        // "0a".
        while (paddedHexString.length() < len) {
            paddedHexString.insert(0, '0');
        }

        return paddedHexString.toString();
    }

    /**
     * @return the superclass's preferred size with its width enlarged by 10 percent.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // Dimension.setSize rounds fractional sizes up. For example, a width of 45 becomes 49.5,
        // which is stored as 50.
        d.setSize(d.getWidth() * 1.1, d.getHeight());
        return d;
    }

}

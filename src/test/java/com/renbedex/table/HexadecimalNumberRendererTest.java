/*
 * HexadecimalNumberRenderer sets lower-case hex text padded by the value's type: two digits for a
 * Byte, sixteen for a Long, and empty text for null.
 */
package com.renbedex.table;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HexadecimalNumberRendererTest {

    @Test
    void bytesPadToTwoDigitsAndLongsToSixteen() {
        HexadecimalNumberRenderer renderer = new HexadecimalNumberRenderer();

        renderer.setValue((byte) 0x0a);
        assertEquals("0a", renderer.getText());
        // A negative byte shows as its two digits, ff, not sign-extended.
        renderer.setValue((byte) -1);
        assertEquals("ff", renderer.getText());
        renderer.setValue(0xffL);
        assertEquals("00000000000000ff", renderer.getText());
        renderer.setValue(-1L);
        assertEquals("ffffffffffffffff", renderer.getText());
        renderer.setValue(null);
        assertEquals("", renderer.getText());
    }
}

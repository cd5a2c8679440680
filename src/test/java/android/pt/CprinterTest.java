/*
 * Checks that a Cprinter print job reaches the shadowed device call by call, in order. Each call
 * returns 0, and ShadowCprinter records the alignment and font arguments and the text as sent.
 */
package android.pt;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import terminalstub.ShadowCprinter;

@RunWith(RobolectricTestRunner.class)
public class CprinterTest {
    @Test
    public void printsPageOfText() {
        Cprinter printer = new Cprinter();
        byte[] text = "Total 12.50\n".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, printer.open());
        assertEquals(0, printer.init());
        assertEquals(0, printer.setAlignType(1));
        assertEquals(0, printer.setFontSize(2));
        assertEquals(0, printer.sentWord(text, text.length));
        assertEquals(0, printer.print());
        assertEquals(0, printer.close());
        // The text is recorded in its decoded form, including the trailing newline.
        assertEquals(List.of("open", "init", "setAlignType 1", "setFontSize 2", "sentWord Total 12.50\n", "print",
                "close"), ShadowCprinter.received());
    }
}

/*
 * Drives IcCard through the full contact-card sequence against ShadowCiccard. It also checks that
 * no call reaches the device unless the card is open.
 */
package android.pt.iccard;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import terminalstub.ShadowCiccard;

@RunWith(RobolectricTestRunner.class)
public class IcCardTest {
    @Test
    public void exchangesApduWithCardInReader() {
        IcCard card = new IcCard();
        byte[] ret = new byte[16];
        assertEquals(0, card.open());
        assertEquals(1, card.seek());
        assertEquals(13, card.activate());
        // Returns 2, the number of response bytes written into ret.
        assertEquals(2, card.exeAPDU(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08}, 5, ret));
        // Joins the first two response bytes big-endian; 0x90 and 0x00 give 0x9000.
        assertEquals(0x9000, (ret[0] & 0xFF) << 8 | ret[1] & 0xFF);
        assertEquals(0, card.move());
        assertEquals(0, card.close());
        // The recorded APDU is the command bytes in lower-case hex.
        assertEquals(List.of("open", "seek", "activate", "exeAPDU 0084000008", "move", "close"),
                ShadowCiccard.received());
    }

    @Test
    public void refusesEveryCallBeforeOpenAndAfterClose() {
        IcCard card = new IcCard();
        // Round 0 checks a card never opened; round 1 checks one opened and then closed. Close
        // returns 0 either way.
        for (int round = 0; round < 2; round++) {
            assertEquals(-1, card.seek());
            assertEquals(-1, card.activate());
            assertEquals(-1, card.exeAPDU(new byte[] {0}, 1, new byte[2]));
            assertEquals(-1, card.move());
            assertEquals(0, card.close());
            card.open();
            card.close();
        }
        // Only the open and close from round 0 reach the device.
        assertEquals(List.of("open", "close"), ShadowCiccard.received());
    }
}

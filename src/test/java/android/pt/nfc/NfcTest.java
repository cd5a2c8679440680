/*
 * Drives Nfc through a contactless exchange against ShadowCnfc and checks that every call except
 * close is refused unless the reader is open. It also shows how device seek results are reduced to
 * found (0) or not found (-1). The last test swaps the open instance's cnfc for a stub returning
 * fixed values.
 */
package android.pt.nfc;

import static org.junit.Assert.assertEquals;

import android.pt.Cnfc;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import terminalstub.ShadowCnfc;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    @Test
    public void exchangesApduWithCardInField() {
        Nfc nfc = new Nfc();
        byte[] rcv = new byte[16];
        assertEquals(0, nfc.open());
        // seek takes an 8-byte buffer and returns 0 when a card is found.
        assertEquals(0, nfc.seek(new byte[8]));
        assertEquals(13, nfc.activate());
        assertEquals(2, nfc.exeAPDU(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00}, 4, rcv));
        // Joins the first two response bytes big-endian, giving the status word 0x9000.
        assertEquals(0x9000, (rcv[0] & 0xFF) << 8 | rcv[1] & 0xFF);
        assertEquals(0, nfc.move());
        assertEquals(0, nfc.close());
        assertEquals(List.of("open", "seek", "activate", "exeAPDU 00a40400", "move", "close"),
                ShadowCnfc.received());
    }

    @Test
    public void refusesEveryCallBeforeOpenAndAfterClose() {
        Nfc nfc = new Nfc();
        // Round 0 checks a reader never opened; round 1 checks one opened and then closed.
        for (int round = 0; round < 2; round++) {
            assertEquals(-1, nfc.seek(new byte[8]));
            assertEquals(-1, nfc.activate());
            assertEquals(-1, nfc.exeAPDU(new byte[] {0}, 1, new byte[2]));
            assertEquals(-1, nfc.move());
            assertEquals(0, nfc.close());
            nfc.open();
            nfc.close();
        }
        assertEquals(List.of("open", "close"), ShadowCnfc.received());
    }

    @Test
    public void seekReportsCardOnlyForDeviceResultsOneAndTwo() {
        int[] device = {-1, 0, 1, 2, 3};
        // Device results 1 and 2 are reported as 0; -1, 0 and 3 are reported as -1.
        int[] reported = {-1, -1, 0, 0, -1};
        for (int i = 0; i < device.length; i++) {
            int result = device[i];
            Nfc nfc = new Nfc();
            // Opened before the swap, so seek passes the open check and reaches the stub.
            nfc.open();
            nfc.cnfc = new Cnfc() {
                @Override
                public int seek(byte[] arySPC) {
                    return result;
                }
            };
            assertEquals(reported[i], nfc.seek(new byte[8]));
        }
    }
}

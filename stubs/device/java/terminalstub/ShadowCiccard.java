// Stands in for the IC card reader behind android.pt.Ciccard (native library iccard7003) and for
// its System.loadLibrary: an idle reader with one card in it that answers every APDU with 90 00.
package terminalstub;

import android.pt.Ciccard;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ciccard.class)
public class ShadowCiccard {
    private static final List<String> received = new ArrayList<>();

    /** What the reader received since it was last opened, in order; APDUs in hex. */
    public static List<String> received() {
        return received;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public int open() {
        received.clear();
        received.add("open");
        return 0;
    }

    @Implementation
    public int close() {
        received.add("close");
        return 0;
    }

    /** 1: a card is in the reader. */
    @Implementation
    public int seek() {
        received.add("seek");
        return 1;
    }

    /** Returns the length of the card's answer to reset. */
    @Implementation
    public int activate() {
        received.add("activate");
        return 13;
    }

    /** The card answers 90 00; returns the answer's length. */
    @Implementation
    public int exeAPDU(byte[] cmd, int len, byte[] ret) {
        received.add("exeAPDU " + HexFormat.of().formatHex(cmd, 0, len));
        ret[0] = (byte) 0x90;
        ret[1] = 0x00;
        return 2;
    }

    @Implementation
    public int move() {
        received.add("move");
        return 0;
    }
}

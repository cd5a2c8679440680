// Stands in for the printer behind android.pt.Cprinter (native library printer7003) and for its
// System.loadLibrary: an idle printer that keeps, in order, every call it accepts; like the device,
// it refuses each call with -1 unless it is open.
package terminalstub;

import android.pt.Cprinter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cprinter.class)
public class ShadowCprinter {
    private static final List<String> received = new ArrayList<>();
    private boolean open;

    /** What the printer received since it was last opened, in order: text as sent, other data in hex. */
    public static List<String> received() {
        return received;
    }

    /**
     * Robolectric runs this empty body in place of Cprinter's own static initializer, so nothing
     * in that initializer happens under this stub.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private int take(String call) {
        if (!open) {
            return -1;
        }
        received.add(call);
        return 0;
    }

    @Implementation
    public int open() {
        open = true;
        received.clear();
        return take("open");
    }

    @Implementation
    public int close() {
        int ret = take("close");
        open = false;
        return ret;
    }

    @Implementation
    public int init() {
        return take("init");
    }

    @Implementation
    public int setChinSpace(int left, int right) {
        return take("setChinSpace " + left + " " + right);
    }

    @Implementation
    public int setCharSpace(int words) {
        return take("setCharSpace " + words);
    }

    @Implementation
    public int setLineSpace(int linesp) {
        return take("setLineSpace " + linesp);
    }

    @Implementation
    public int setWordWide(int sizemod) {
        return take("setWordWide " + sizemod);
    }

    @Implementation
    public int setWordHigh(int sizemod) {
        return take("setWordHigh " + sizemod);
    }

    @Implementation
    public int setFontStyle(int fontstyle) {
        return take("setFontStyle " + fontstyle);
    }

    @Implementation
    public int setFontSize(int fontsize) {
        return take("setFontSize " + fontsize);
    }

    @Implementation
    public int setAlignType(int aligntype) {
        return take("setAlignType " + aligntype);
    }

    @Implementation
    public int setInverse(int invmod) {
        return take("setInverse " + invmod);
    }

    @Implementation
    public int setLeftMargin(int leftset) {
        return take("setLeftMargin " + leftset);
    }

    @Implementation
    public int setRightMargin(int rightset) {
        return take("setRightMargin " + rightset);
    }

    @Implementation
    public int setBold(int boldvalue) {
        return take("setBold " + boldvalue);
    }

    @Implementation
    public int setLangage(int Language) {
        return take("setLangage " + Language);
    }

    @Implementation
    public int setPrintOrientation(int printorient) {
        return take("setPrintOrientation " + printorient);
    }

    @Implementation
    public int setWordLine(int lineinit) {
        return take("setWordLine " + lineinit);
    }

    @Implementation
    public int sentWord(byte[] str, int length) {
        return take("sentWord " + new String(str, 0, length, StandardCharsets.UTF_8));
    }

    @Implementation
    public int queState(byte[] state) {
        return take("queState");
    }

    @Implementation
    public int print() {
        return take("print");
    }

    @Implementation
    public int setQRCenter() {
        return take("setQRCenter");
    }

    @Implementation
    public int printOnebar(int mode, byte[] data, int lenth) {
        return take("printOnebar " + mode + " " + HexFormat.of().formatHex(data, 0, lenth));
    }

    @Implementation
    public int setOnebarLeftSp(int leftsp) {
        return take("setOnebarLeftSp " + leftsp);
    }

    @Implementation
    public int setOnebarWide(int slimwide) {
        return take("setOnebarWide " + slimwide);
    }

    @Implementation
    public int setOnebarHigh(int onbarhigh) {
        return take("setOnebarHigh " + onbarhigh);
    }

    @Implementation
    public int printBlankSpOrLine(int mode, int valu) {
        return take("printBlankSpOrLine " + mode + " " + valu);
    }

    @Implementation
    public int printQR(int channel, byte[] data, int lenth) {
        return take("printQR " + channel + " " + HexFormat.of().formatHex(data, 0, lenth));
    }

    @Implementation
    public int printDataMatrix(int mode, byte[] data, int lenth) {
        return take("printDataMatrix " + mode + " " + HexFormat.of().formatHex(data, 0, lenth));
    }

    @Implementation
    public int printPic(int mode, byte[] data, int lenth) {
        return take("printPic " + mode + " " + HexFormat.of().formatHex(data, 0, lenth));
    }

    @Implementation
    public int setPicLeftSpace(int picspace) {
        return take("setPicLeftSpace " + picspace);
    }

    @Implementation
    public int printPDF417(int ecl, int rows, int columns, byte[] data, int lenth) {
        return take("printPDF417 " + ecl + " " + rows + " " + columns + " " + HexFormat.of().formatHex(data, 0, lenth));
    }
}

// Stands in for the mini LCD behind android.pt.Cminilcd (native library minilcd7003) and for its
// System.loadLibrary: an idle 480x320 screen that accepts every call and keeps, in order, what it
// is sent.
package terminalstub;

import android.pt.Cminilcd;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cminilcd.class)
public class ShadowCminilcd {
    private static final List<String> received = new ArrayList<>();

    /**
     * What the screen received since it was last opened, in order: one line a call, its name and
     * arguments, RGB565 colours as 4 hex digits and data as hex.
     */
    public static List<String> received() {
        return received;
    }

    /**
     * Robolectric runs this empty body in place of Cminilcd's own static initializer, so nothing
     * in that initializer happens under this stub.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static int take(String call) {
        received.add(call);
        return 0;
    }

    private static String rgb(int colour) {
        return String.format("%04x", colour);
    }

    private static String hex(byte[] data, int len) {
        return HexFormat.of().formatHex(data, 0, len);
    }

    @Implementation
    public int open() {
        received.clear();
        return take("open");
    }

    @Implementation
    public int close() {
        return take("close");
    }

    @Implementation
    public int fullScreen(int colour) {
        return take("fullScreen " + colour);
    }

    @Implementation
    public int fullScreenByRGB(int RGB) {
        return take("fullScreenByRGB " + rgb(RGB));
    }

    @Implementation
    public int drawLine(int startX, int startY, int endX, int endY, int colour) {
        return take("drawLine " + startX + " " + startY + " " + endX + " " + endY + " " + rgb(colour));
    }

    @Implementation
    public int fillRectangle(int startX, int startY, int endX, int endY, int colour) {
        return take("fillRectangle " + startX + " " + startY + " " + endX + " " + endY + " " + rgb(colour));
    }

    @Implementation
    public int setFontSize(int fontsize) {
        return take("setFontSize " + fontsize);
    }

    @Implementation
    public int setLangage(int Language) {
        return take("setLangage " + Language);
    }

    @Implementation
    public int displayString(int startX, int startY, int frontcolour, int backcolour, byte[] strings, int strLenth) {
        return take("displayString " + startX + " " + startY + " " + rgb(frontcolour) + " " + rgb(backcolour)
                + " " + hex(strings, strLenth));
    }

    @Implementation
    public int displayPicture(int startX, int startY, int width, int height, byte[] Data, int datalen) {
        return take("displayPicture " + startX + " " + startY + " " + width + " " + height + " " + hex(Data, datalen));
    }

    @Implementation
    public int displayPictureFromFlash(int packIndex, int x, int y) {
        return take("displayPictureFromFlash " + packIndex + " " + x + " " + y);
    }

    @Implementation
    public int downloadPictureHeader(int packIndex, int packSum, int picsize, int width, int height) {
        return take("downloadPictureHeader " + packIndex + " " + packSum + " " + picsize + " " + width + " " + height);
    }

    @Implementation
    public int downloadPictureBody(int pIndex, byte[] Data, int len) {
        return take("downloadPictureBody " + pIndex + " " + hex(Data, len));
    }

    /** The device reads the checksum as one byte. */
    @Implementation
    public int downloadPictureTail(int Checksum) {
        return take("downloadPictureTail " + (Checksum & 0xFF));
    }

    @Implementation
    public int wipePictureFromFlash(int packIndex) {
        return take("wipePictureFromFlash " + packIndex);
    }

    @Implementation
    public int wipeAllPictureFromFlash() {
        return take("wipeAllPictureFromFlash");
    }

    @Implementation
    public int setTime(int second) {
        return take("setTime " + second);
    }
}

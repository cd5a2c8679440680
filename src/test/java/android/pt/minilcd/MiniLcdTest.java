/*
 * Checks MiniLcd against ShadowCminilcd, whose received() lists each device call with its
 * arguments. Colours are packed from ARGB to RGB565 and shown as four hex digits. Bitmaps go one
 * row at a time or as numbered download bodies. Calls before open or after close return -1, and
 * out-of-range arguments return -3 without any device call.
 */
package android.pt.minilcd;

import static org.junit.Assert.assertEquals;
import static terminalstub.ShadowCminilcd.received;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniLcdTest {
    // In RGB565: fc08 f800 / 07e0 001f, byte sum 0x302.
    static Bitmap picture() {
        // The pixels fill two rows, orange then red and green then blue, which is the order the
        // per-row and download tests expect.
        return Bitmap.createBitmap(new int[] {0xFFFF8040, Color.RED, Color.GREEN, Color.BLUE}, 2, 2,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Every pixel is the same orange, so its packed data is repeated fc08; the chunking test
     * counts those runs.
     */
    static Bitmap solid(int width, int height) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFF8040);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static MiniLcd opened() {
        MiniLcd lcd = new MiniLcd();
        assertEquals(0, lcd.open());
        return lcd;
    }

    /** MiniLcd keeps drawLine and drawRectangle private. */
    static int draw(MiniLcd lcd, String name, int... a) throws ReflectiveOperationException {
        // Both private methods take five ints: two corner coordinates and a colour.
        Method m = MiniLcd.class.getDeclaredMethod(name, int.class, int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        return (int) m.invoke(lcd, a[0], a[1], a[2], a[3], a[4]);
    }

    /**
     * All calls are evaluated as arguments before any check runs, so every call reaches the
     * device. The message names the index of the first mismatch.
     */
    static void allEqual(int want, int... got) {
        for (int i = 0; i < got.length; i++) {
            assertEquals("call " + i, want, got[i]);
        }
    }

    @Test
    public void fillsScreenByColourConstantAndByRgb() {
        MiniLcd lcd = opened();
        allEqual(0, lcd.fullScreen(Color.RED), lcd.fullScreen(Color.GREEN), lcd.fullScreen(Color.BLUE),
                lcd.fullScreen(Color.WHITE), lcd.fullScreen(Color.BLACK), lcd.fullScreen(Color.YELLOW),
                lcd.fullScreen(Color.GRAY), lcd.fullScreen(Color.LTGRAY), lcd.fullScreen(Color.DKGRAY),
                lcd.fullScreen(255, 128, 64));
        // Colour constants are mapped to device codes, for example RED 1, BLACK 5 and YELLOW 10.
        // The RGB form packs 255,128,64 to fc08.
        assertEquals(List.of("open", "fullScreen 1", "fullScreen 2", "fullScreen 3", "fullScreen 4", "fullScreen 5",
                "fullScreen 10", "fullScreen 8", "fullScreen 9", "fullScreen 6", "fullScreenByRGB fc08"), received());
    }

    @Test
    public void drawsLineAndRectangle() throws ReflectiveOperationException {
        MiniLcd lcd = opened();
        allEqual(0, draw(lcd, "drawLine", 0, 0, 479, 319, Color.RED),
                draw(lcd, "drawRectangle", 10, 10, 110, 60, Color.BLUE));
        // drawRectangle reaches the device as fillRectangle. RED packs to f800 and BLUE to 001f.
        assertEquals(List.of("open", "drawLine 0 0 479 319 f800", "fillRectangle 10 10 110 60 001f"), received());
    }

    @Test
    public void displaysStringInLocaleEncoding() {
        // The default locale is global to the JVM, so it is restored in finally.
        Locale saved = Locale.getDefault();
        try {
            MiniLcd lcd = opened();
            Locale.setDefault(Locale.US);
            allEqual(0, lcd.setFontSize(2), lcd.displayString(5, 6, Color.WHITE, Color.BLACK, "Hi"));
            Locale.setDefault(Locale.CHINA);
            assertEquals(0, lcd.displayString(5, 6, Color.RED, Color.BLUE, "\u4e2d"));
            Locale.setDefault(new Locale("sl", "SI"));
            assertEquals(0, lcd.displayString(5, 6, Color.WHITE, Color.BLACK, "\u017e"));
            // Each displayString here follows a setLangage for the current locale: US 13, CHINA
            // 49, sl-SI 30. US and Slovenian text go as 16-bit units (Hi is 0048 0069, ž is 017e),
            // while the Chinese character goes as the two bytes d6d0.
            assertEquals(List.of("open", "setFontSize 2", "setLangage 13", "displayString 5 6 ffff 0000 00480069",
                    "setLangage 49", "displayString 5 6 f800 001f d6d0", "setLangage 30",
                    "displayString 5 6 ffff 0000 017e"), received());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void displaysBitmapAndPictureFile() throws Exception {
        MiniLcd lcd = opened();
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file decodes back to the same 3x2 orange pixels.
            solid(3, 2).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        allEqual(0, lcd.displayPicture(10, 20, picture()), lcd.displayPictureByAbsolutePath(0, 0, file.getPath()));
        // Pictures are sent one row per call as x, y plus the row index, width, height 1 and
        // packed pixels. The 2x2 picture at y 20 becomes rows at 20 and 21.
        assertEquals(List.of("open", "displayPicture 10 20 2 1 fc08f800", "displayPicture 10 21 2 1 07e0001f",
                "displayPicture 0 0 3 1 fc08fc08fc08", "displayPicture 0 1 3 1 fc08fc08fc08"), received());
    }

    @Test
    public void downloadsShowsAndErasesBootAndUserPictures() {
        MiniLcd lcd = opened();
        allEqual(0, lcd.downloadBootPicture(picture(), 1), lcd.downloadUserPicture(picture(), 1),
                lcd.displayBootPictureFromFlash(1, 0, 0), lcd.displayUserPictureFromFlash(1, 240, 160),
                lcd.eraseBootPicture(1), lcd.eraseUserPicture(1));
        // Header arguments are device slot, body count, byte count (2x2 pixels × 2 = 8), width and
        // height. The tail is the low byte of the byte sum, 0x302 giving 2. Boot slot 1 stays 1
        // and user slot 1 becomes 11.
        assertEquals(List.of("open",
                "downloadPictureHeader 1 1 8 2 2", "downloadPictureBody 1 fc08f80007e0001f", "downloadPictureTail 2",
                "downloadPictureHeader 11 1 8 2 2", "downloadPictureBody 1 fc08f80007e0001f", "downloadPictureTail 2",
                "displayPictureFromFlash 1 0 0", "displayPictureFromFlash 11 240 160",
                "wipePictureFromFlash 1", "wipePictureFromFlash 11"), received());
    }

    @Test
    public void refusesEveryCallBeforeOpenAndAfterClose() throws ReflectiveOperationException {
        MiniLcd lcd = new MiniLcd();
        Bitmap pic = picture();
        for (int round = 0; round < 2; round++) {
            // Before open and after close every call returns -1.
            allEqual(-1, lcd.fullScreen(Color.RED), lcd.fullScreen(1, 2, 3), draw(lcd, "drawLine", 0, 0, 1, 1, 0),
                    draw(lcd, "drawRectangle", 0, 0, 1, 1, 0), lcd.setFontSize(1),
                    lcd.displayString(0, 0, 0, 0, "x"), lcd.displayPicture(0, 0, pic),
                    lcd.downloadBootPicture(pic, 1), lcd.downloadUserPicture(pic, 1),
                    lcd.displayBootPictureFromFlash(1, 0, 0), lcd.displayUserPictureFromFlash(1, 0, 0),
                    lcd.eraseBootPicture(1), lcd.eraseUserPicture(1));
            assertEquals(0, lcd.close());
            lcd.open();
            lcd.close();
        }
        // Only the inner open and close reach the device.
        assertEquals(List.of("open", "close"), received());
    }

    @Test
    public void rejectsOutOfRangeArgumentsWithoutCallingDevice() throws ReflectiveOperationException {
        MiniLcd lcd = opened();
        Bitmap pic = picture();
        // Rejected inputs: a colour that is neither a listed constant nor valid RGB, a component
        // of 256, x above 480 or y above 320, font sizes 0 and 9, a picture wider than 480 or
        // taller than 320, a null picture, boot slots outside 1–10 and user slots outside 1–38.
        allEqual(-3, lcd.fullScreen(0xFF123456), lcd.fullScreen(0, 256, 0), draw(lcd, "drawLine", 481, 0, 0, 0, 0),
                draw(lcd, "drawRectangle", 0, 0, 0, 321, 0), lcd.setFontSize(0), lcd.setFontSize(9),
                lcd.displayString(481, 0, 0, 0, "x"), lcd.displayString(0, 321, 0, 0, "x"),
                lcd.displayPicture(481, 0, pic), lcd.displayPicture(0, 321, pic),
                lcd.displayPicture(0, 0, solid(481, 1)), lcd.displayPicture(0, 0, null),
                lcd.downloadBootPicture(pic, 0), lcd.downloadBootPicture(pic, 11),
                lcd.downloadUserPicture(pic, 0), lcd.downloadUserPicture(pic, 39),
                lcd.downloadBootPicture(solid(1, 321), 1), lcd.downloadUserPicture(null, 1),
                lcd.displayBootPictureFromFlash(0, 0, 0), lcd.displayBootPictureFromFlash(11, 0, 0),
                lcd.displayUserPictureFromFlash(0, 0, 0), lcd.displayUserPictureFromFlash(39, 0, 0),
                lcd.eraseBootPicture(0), lcd.eraseBootPicture(11), lcd.eraseUserPicture(0), lcd.eraseUserPicture(39));
        assertEquals(List.of("open"), received());
    }

    @Test
    public void packsArgbToRgb565DroppingAlpha() throws ReflectiveOperationException {
        MiniLcd lcd = opened();
        // 8,7,15 packs as 8>>3=1 into red, 7>>2=1 into green and 15>>3=1 into blue: 0x0800+0x20+1
        // = 0821.
        lcd.fullScreen(8, 7, 15);
        // Alpha 0x80 is dropped, so the colour packs like opaque orange. 480 and 320 are accepted
        // as the top coordinates.
        draw(lcd, "drawLine", 0, 0, 480, 320, 0x80FF8040);
        // A fully transparent white still packs to ffff.
        draw(lcd, "drawRectangle", 1, 2, 3, 4, 0x00FFFFFF);
        assertEquals(List.of("open", "fullScreenByRGB 0821", "drawLine 0 0 480 320 fc08", "fillRectangle 1 2 3 4 ffff"),
                received());
    }

    @Test
    public void mapsBootSlotsOneToOneAndUserSlotsTo11To48() {
        MiniLcd lcd = opened();
        // One pixel is two bytes, fc and 08; their sum 0x104 gives tail 4. Boot slot 10 stays 10
        // and user slot 38 becomes 48.
        lcd.downloadBootPicture(solid(1, 1), 10);
        lcd.downloadUserPicture(solid(1, 1), 38);
        lcd.displayBootPictureFromFlash(10, 0, 0);
        lcd.displayUserPictureFromFlash(38, 0, 0);
        lcd.eraseBootPicture(10);
        lcd.eraseUserPicture(38);
        assertEquals(List.of("open", "downloadPictureHeader 10 1 2 1 1", "downloadPictureBody 1 fc08",
                "downloadPictureTail 4", "downloadPictureHeader 48 1 2 1 1", "downloadPictureBody 1 fc08",
                "downloadPictureTail 4", "displayPictureFromFlash 10 0 0", "displayPictureFromFlash 48 0 0",
                "wipePictureFromFlash 10", "wipePictureFromFlash 48"), received());
    }

    @Test
    public void downloadsInNumberedBodiesOfAtMost256BytesEndedByByteSum() {
        MiniLcd lcd = opened();
        // 300 pixels are 600 bytes, sent as bodies of 256, 256 and 88 to user slot 2, which is
        // device slot 12. The sum 300 × 0x104 = 0x130B0 gives tail 0xB0 = 176. 128 pixels fill
        // exactly one 256-byte body, and 128 × 0x104 = 0x8200 gives tail 0.
        allEqual(0, lcd.downloadUserPicture(solid(300, 1), 2), lcd.downloadBootPicture(solid(128, 1), 3));
        List<String> calls = new ArrayList<>();
        for (String call : received()) {
            // Each run of fc08 is replaced by its byte count (hex characters ÷ 2) to keep the
            // expected list short.
            calls.add(Pattern.compile("(fc08)+").matcher(call).replaceAll(m -> m.group().length() / 2 + " bytes"));
        }
        assertEquals(List.of("open", "downloadPictureHeader 12 3 600 300 1", "downloadPictureBody 1 256 bytes",
                "downloadPictureBody 2 256 bytes", "downloadPictureBody 3 88 bytes", "downloadPictureTail 176",
                "downloadPictureHeader 3 1 256 128 1", "downloadPictureBody 1 256 bytes", "downloadPictureTail 0"),
                calls);
    }
}

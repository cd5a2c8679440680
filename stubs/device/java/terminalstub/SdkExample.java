// Example of the terminal SDK (android.pt) run against the device stand-in under Robolectric; not a
// test. Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
package terminalstub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.pt.Cprinter;
import android.pt.iccard.IcCard;
import android.pt.minilcd.MiniLcd;
import android.pt.nfc.Nfc;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    static void show(String device, List<String> received) {
        System.out.println(device + " received:");
        for (String call : received) {
            System.out.println("  " + call);
        }
    }

    @Test
    public void run() {
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00};
        byte[] answer = new byte[258];

        IcCard card = new IcCard();
        card.open();
        if (card.seek() == 1 && card.activate() > 0) {
            int n = card.exeAPDU(select, select.length, answer);
            System.out.println("IC card status: " + HexFormat.of().formatHex(answer, 0, n));
        }
        card.close();
        show("IC card reader", ShadowCiccard.received());

        Nfc nfc = new Nfc();
        nfc.open();
        if (nfc.seek(new byte[16]) == 0 && nfc.activate() >= 0) {
            int n = nfc.exeAPDU(select, select.length, answer);
            System.out.println("NFC card status: " + HexFormat.of().formatHex(answer, 0, n));
        }
        nfc.close();
        show("NFC reader", ShadowCnfc.received());

        Cprinter printer = new Cprinter();
        byte[] text = "Thank you for your visit".getBytes(StandardCharsets.UTF_8);
        printer.open();
        printer.init();
        printer.sentWord(text, text.length);
        printer.print();
        printer.close();
        show("Printer", ShadowCprinter.received());

        MiniLcd lcd = new MiniLcd();
        Bitmap picture = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2,
                Bitmap.Config.ARGB_8888);
        lcd.open();
        lcd.fullScreen(Color.BLUE);
        lcd.displayString(10, 10, Color.WHITE, Color.BLUE, "Welcome");
        lcd.downloadUserPicture(picture, 1);
        lcd.displayUserPictureFromFlash(1, 200, 100);
        lcd.close();
        show("Mini LCD", ShadowCminilcd.received());
    }
}

/*
 * Drives the app's web-service layer and its QR scan screen against the test backend held in
 * server. call() logs the terminal in with IMEI "probe" to get a fresh key, runs CallWebServices
 * for one command code and waits until Probe receives the reply bundle. The first test checks how
 * replies split into groups and values, for both plain and encrypted codes. The scan tests feed
 * ScanQRActivity typed input or a scan-result broadcast, then read the extras of the screen it
 * starts.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.DataResult;
import com.ixbevan.lms.hybridmerchant.services.CallWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {

    /** A screen that keeps the reply CallWebServices hands to processWSData. */
    public static class Probe extends BaseActivity {
        /**
         * Stays null until the reply arrives; call() polls it to know the background request has
         * finished.
         */
        Bundle reply;

        @Override
        public void processWSData(Bundle data) {
            reply = data;
        }
    }

    /**
     * enData is the request's plain payload, and null sends none; the reply is taken from the
     * bundle's "dataResult" parcelable.
     */
    private DataResult call(int code, String enData) {
        Bundle b = new Bundle();
        b.putString("CCode", CCODE);
        b.putString("MID", MID);
        b.putString("TID", TID);
        b.putString("IMEI", "probe");
        // Registering again issues a new key, so each call uses its own key. Registering with IMEI
        // "probe" also matches the IMEI sent in the bundle, which the backend checks for plain
        // codes such as 23.
        b.putString("PKEY", server.register(CCODE, MID, TID, "probe"));
        b.putString("EnData", enData);
        b.putInt("command", code);
        // setup() runs the screen through create, start and resume, so it is a live activity that
        // CallWebServices can report back to.
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        new CallWebServices(code, probe, false).execute(b);
        // The request runs off the main thread, so the test polls instead of reading the result at
        // once.
        waitFor(() -> probe.reply != null);
        return probe.reply.getParcelable("dataResult");
    }

    @Test
    public void replySplitsIntoValuesAndGroupsAndDecryptsWithTheRequestKey() {
        // Code 23 is plain: pending;rejected;approved, each record ending with "|".
        DataResult r = call(23, null);
        assertEquals(3, r.groupValues.size());
        assertEquals(2, r.values.size());
        // The message argument prints the actual value if the check fails; the first record begins
        // with the id R0002 and then a field separator.
        assertTrue(r.values.get(0), r.values.get(0).startsWith("R0002`"));
        // Builds a range from today's date to 23:59:59 the same day, so the range covers every
        // transaction made today.
        String today = CommonUtil.getTodayDate() + "`" + CommonUtil.getTodayDate() + " 23:59:59";
        r = call(11, today);
        assertEquals(12, r.values.size());
        // The twelfth row is the members count, with its amount, points and image fields left
        // empty.
        assertEquals("Total Registered Members`4```", r.values.get(11));
        // An empty (encrypted) list gives one empty value.
        assertEquals(List.of(""), call(22, today).values);
    }

    @Test
    public void tileOpensScanQrWhichStartsItsScreenWithExtras() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.point, R.string.redemption, ScanQRActivity.class);
        type(scan, R.id.mCardNo, CARD);
        click(scan, R.id.mNext);
        // Typing the card number and pressing next counts as input mode 4, the same mode as typed
        // mobile entry at the end of the next test.
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(RedemptionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CARD, started.getStringExtra("cardNo"));
        assertEquals("CARD", started.getStringExtra("INPUT_TYPE"));
        assertEquals("4", started.getStringExtra("redemption_mode"));
    }

    /**
     * Sends the broadcast a scan result would send, with the scanned text under the d_card_no key.
     * Idling the main looper lets the receiver run before the started screen is read. The result
     * is null when the scan starts nothing.
     */
    private static Intent scanned(ScanQRActivity scan, String text) {
        scan.sendBroadcast(new Intent(scan.getString(R.string.scan_result)).putExtra(scan.getString(R.string.d_card_no), text));
        ShadowLooper.idleMainLooper();
        return shadowOf(scan).getNextStartedActivity();
    }

    private static ActivityController<ScanQRActivity> scanQr(String mode) {
        return Robolectric.buildActivity(ScanQRActivity.class, new Intent().putExtra("mode", mode)).setup();
    }

    @Test
    public void scanQrTellsModesAndInputTypesApart() {
        ActivityController<ScanQRActivity> redemption = scanQr("Redemption");
        ScanQRActivity scan = redemption.get();
        // Each pair is a scanned text and the redemption mode expected for it: card plus six
        // digits gives 1, five backtick fields give 2, and the bare card number gives 3.
        String[][] cases = {{CARD + "111111", "1"}, {CARD + "`111111`01/01/2024 10:00:00 AM`100`1", "2"}, {CARD, "3"}};
        for (String[] c : cases) {
            Intent started = scanned(scan, c[0]);
            assertEquals(c[1], started.getStringExtra("redemption_mode"));
            // In Redemption mode the whole scanned text is passed on unchanged as cardNo.
            assertEquals(c[0], started.getStringExtra("cardNo"));
            assertEquals("CARD", started.getStringExtra("INPUT_TYPE"));
        }
        type(scan, R.id.mMobileNo, "123456789");
        click(scan, R.id.mNext);
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals("MOBILE", started.getStringExtra("INPUT_TYPE"));
        // A typed mobile number reaches the next screen with "60" put in front of it.
        assertEquals("60123456789", started.getStringExtra("cardNo"));
        assertEquals("4", started.getStringExtra("redemption_mode"));

        // Screens without a mode take the card part of a card-and-PIN scan; a short scan is refused.
        redemption.destroy();
        ActivityController<ScanQRActivity> rewardScan = scanQr("Reward");
        ScanQRActivity reward = rewardScan.get();
        started = scanned(reward, CARD + "111111");
        assertEquals(RewardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CARD, started.getStringExtra("cardNo"));
        assertNull(started.getStringExtra("redemption_mode"));
        assertNull(scanned(reward, "12345"));
        assertTrue(dialogText().contains(reward.getString(R.string.eligible_card_length)));

        // The voucher screen gets its mode under voucher_mode.
        rewardScan.destroy();
        assertEquals("2", scanned(scanQr("Voucher Redemption").get(), "OTP0001`VM0001`TK0001AB`" + CARD + "`x").getStringExtra("voucher_mode"));
    }
}

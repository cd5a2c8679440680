/*
 * Robolectric tests that drive the card functions the way a cashier does: a home tile opens a
 * ScanQRActivity, a card is typed, scanned or looked up by mobile number, and the screen that
 * opens is checked against the server fixture's card and transaction records. The main and scan
 * fields keep the home screen and the latest scanner, so a test can open several tiles from one
 * login and then check which screens have closed. The private helpers cover the repeated steps:
 * filling the reward or redemption form, answering the PIN dialog, and waiting for the card
 * details or an alert to appear.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import merchantserver.Store;

/** Balance enquiry, point reward and redemption, change PIN, OTP check and their receipts. */
@RunWith(RobolectricTestRunner.class)
public class CardFunctionsTest extends AppTestBase {

    /**
     * Set on the first call to tile and reused for later tiles in the same test; the OTP test sets
     * it directly because it opens its tile without a scanner.
     */
    private MainActivity main;
    /**
     * The scanner most recently opened by tile; tests check that it finishes once a balance,
     * reward or PIN flow is done.
     */
    private ScanQRActivity scan;

    /** Opens the tile on its home tab and returns its ScanQRActivity. */
    private ScanQRActivity tile(int tab, int label) {
        // Logs in only once per test, so a second tile opens from the same home and the later
        // isFinishing checks apply to that one home screen.
        if (main == null) main = login();
        return scan = openTile(main, tab, label, ScanQRActivity.class);
    }

    private static <T extends Activity> T loaded(T screen) {
        // Polls until the card number field has text, which the tests take as the sign that the
        // card details have arrived; checking the screen any earlier would read empty fields.
        waitFor(() -> ((TextView) screen.findViewById(R.id.mCardNo)).length() > 0);
        return screen;
    }

    private RedemptionActivity redemption() {
        return loaded(typeCard(tile(R.string.point, R.string.redemption), CARD, RedemptionActivity.class));
    }

    /** Types the value into the screen's shown input, confirms and, for modes 1, 3 and 4, enters the PIN. */
    private static void redeem(RedemptionActivity r, String value, String pin) {
        // Types into whichever input is visible, so the same helper works whether the toggle or
        // the merchant's redeem rule shows points or an amount.
        type(r, r.findViewById(R.id.mPointValue).isShown() ? R.id.mPointValue : R.id.mAmountValue, value);
        // B-7 is the receipt number that the redemption receipt is later expected to show.
        type(r, R.id.mReceiptNo, "B-7");
        click(r, R.id.mConfirm);
        // With a null PIN the dialog is left alone; callers pass null when the flow is expected to
        // stop at a field error or a cancelled confirmation, or when the scanned QR record already
        // supplies the PIN.
        if (pin != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_no)).setText(pin);
            ShadowDialog.getLatestDialog().findViewById(R.id.mConfirm).performClick();
        }
    }

    private static void alertShows(String text) {
        // Checks for null first because no dialog may exist yet; the wait ends only when the
        // latest dialog contains the text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(text));
    }

    private static void shows(Activity a, String... texts) {
        String screen = screenText(a);
        // Puts the whole screen text in the failure message, so a missing value can be found
        // without a debugger.
        for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
    }

    private Store.Trx lastTrx() {
        // Takes the newest transaction on the server; with an empty list the index is -1 and get
        // throws.
        return server.transactions().get(server.transactions().size() - 1);
    }

    private RewardActivity rewardScreen() {
        return loaded(typeCard(tile(R.string.point, R.string.reward), CARD, RewardActivity.class));
    }

    private static void reward(RewardActivity reward, String amount) {
        // Fills the form and presses Reward but leaves the confirmation dialog open, so each
        // caller decides whether to confirm or to check a field error.
        type(reward, R.id.mAmount, amount);
        type(reward, R.id.mReceiptNo, "INV-1");
        click(reward, R.id.mReward);
    }

    @Test
    public void balanceEnquiryShowsMemberAndBalances() {
        BalanceInquiryActivity bal = loaded(typeCard(tile(R.string.others, R.string.balance_inquiry), CARD, BalanceInquiryActivity.class));
        // The card number is shown grouped in fours, and the balance of 1500 pts is shown as RM
        // 15.00, which is 100 pts to RM 1.
        shows(bal, "8888-0100-0000-0001", "Tan Ah Kow", "1980-01-01", "2030-12-31", "1500 pts (RM 15.00)", "RM 250.00");
        click(bal, R.id.mDone);
        // Done closes the balance screen and also the scanner behind it.
        assertTrue(bal.isFinishing() && scan.isFinishing());

        // The second lookup goes through the same home screen, and an unknown card number ends in
        // an alert instead of opening the balance screen.
        typeCard(tile(R.string.others, R.string.balance_inquiry), "8888019999999999", BalanceInquiryActivity.class);
        alertShows("Card does not exist");
    }

    @Test
    public void rewardCreditsPointsByEarningRuleAndShowsReceipt() {
        RewardActivity reward = rewardScreen();
        long before = server.card(CARD).points;
        reward(reward, "120.50");
        // The confirmation dialog repeats the typed amount; the next line confirms it.
        assertTrue(dialogText().contains("RM 120.50"));
        ShadowDialog.getLatestDialog().findViewById(R.id.mConfirm).performClick();
        ReceiptActivity receipt = next(reward, ReceiptActivity.class);
        // An amount of 120.50 earns 120 pts because the fraction is dropped, so the balance goes
        // from 1500 to 1620 pts, which is RM 16.20.
        shows(receipt, "Reward successful", "8888-0100-0000-0001", "Tan Ah Kow", "INV-1", "RM 120.50 (120 pts)", "RM 16.20 (1620 pts)");
        assertEquals("the receipt's 120 pts", before + 120, server.card(CARD).points);
        // PW is the type code the server records for this reward.
        assertEquals("PW", lastTrx().type);
        assertEquals(120, lastTrx().points);
    }

    @Test
    public void rewardOutsideLimitsIsRefusedOnScreen() {
        RewardActivity reward = rewardScreen();
        reward(reward, "0.99");
        // 0.99 is below the RM 1.00 floor and 5000.01 is above the RM 5000.00 cap; each is
        // reported as an error on the amount field.
        assertEquals("The minimum reward amount is RM 1.00", ((EditText) reward.findViewById(R.id.mAmount)).getError().toString());
        reward(reward, "5000.01");
        assertEquals("The maximum reward amount is RM 5000.00", ((EditText) reward.findViewById(R.id.mAmount)).getError().toString());
        // Neither amount outside the limits produced a transaction on the server.
        assertTrue(server.transactions().isEmpty());
    }

    @Test
    public void receiptSavesImageOncePermittedAndDoneReturnsHome() {
        RewardActivity reward = rewardScreen();
        reward(reward, "10.00");
        ShadowDialog.getLatestDialog().findViewById(R.id.mConfirm).performClick();
        ReceiptActivity receipt = next(reward, ReceiptActivity.class);
        // The folder where receipt images are written, as given by CommonUtil for this activity.
        File dir = new File(CommonUtil.getPathToSave(receipt));
        click(receipt, R.id.SaveReceipt);
        // The first tap on Save only requests write access to storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(receipt).getLastRequestedPermission().requestedPermissions[0]);
        // No image has been written yet: the folder is either missing or empty.
        assertFalse(dir.exists() && dir.list().length > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answers request code 200 with a grant, as the system would once the user allows it; the
        // save then goes ahead and writes the image.
        receipt.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(dir.list()[0].endsWith(".png"));

        click(receipt, R.id.mDone);
        assertTrue(receipt.isFinishing());
        // Feeds the reward screen an OK result from the receipt; with that result the reward
        // screen and the scanner close, and only home stays open.
        shadowOf(reward).receiveResult(new Intent(reward, ReceiptActivity.class), Activity.RESULT_OK, null);
        assertTrue(reward.isFinishing() && scan.isFinishing() && !main.isFinishing());
    }

    @Test
    public void unreadableCodeDialogClosedByBackScansAgain() throws ReflectiveOperationException {
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class).setup().get();
        BarcodeView camera = ((DecoratedBarcodeView) s.findViewById(R.id.barcode_scanner)).getBarcodeView();
        camera.stopDecoding(); // as after a single read
        // Shows the unreadable-code dialog while decoding is stopped.
        s.alertInvalidQR();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // decodeMode is a private field of the scanner library and is read by reflection; SINGLE
        // means decoding was started again for one more read after Back closed the dialog.
        Field mode = BarcodeView.class.getDeclaredField("decodeMode");
        mode.setAccessible(true);
        assertEquals("SINGLE", String.valueOf(mode.get(camera)));
    }

    @Test
    public void redemptionByCardAndPinDeductsPoints() {
        RedemptionActivity r = redemption();
        // Under the default merchant rule the screen offers a toggle between amount and points.
        assertTrue(r.findViewById(R.id.mSwitch).isShown());
        redeem(r, "7.00", null); // an amount first, cancelled for points
        // Cancel closes the confirmation, and the redemption screen stays open for a second try.
        ShadowDialog.getLatestDialog().findViewById(R.id.mCancel).performClick();
        // Position 1 switches to point input, which is why redeem then types into mPointValue.
        r.<belka.us.androidtoggleswitch.widgets.ToggleSwitch>findViewById(R.id.mSwitch).setCheckedTogglePosition(1);
        redeem(r, "500", "123456");
        ReceiptActivity receipt = next(r, ReceiptActivity.class);
        // 500 pts is RM 5.00, and the balance drops from 1500 to 1000 pts, which is RM 10.00; the
        // receipt must also show the sales ID the server recorded.
        shows(receipt, "Redemption successful", "Tan Ah Kow", "2030-12-31", "B-7", "RM 5.00 (500 pts)", "RM 10.00 (1000 pts)",
                lastTrx().salesId);
        assertEquals(1000, server.card(CARD).points);
        // PR is the type code the server records for a point redemption.
        assertEquals("PR", lastTrx().type);
    }

    @Test
    public void redemptionChecksBalanceOnScreenAndOnServer() {
        RedemptionActivity r = redemption();
        r.<belka.us.androidtoggleswitch.widgets.ToggleSwitch>findViewById(R.id.mSwitch).setCheckedTogglePosition(1);
        // 2000 pts is more than the 1500 on screen, so the screen rejects it on the field before
        // any PIN is asked for.
        redeem(r, "2000", null);
        assertEquals("Insufficient points", ((EditText) r.findViewById(R.id.mPointValue)).getError().toString());

        // Lowers the server balance without the screen knowing: 500 passes the on-screen check
        // against 1500, but the server refuses it and the 100 pts stay unchanged.
        server.card(CARD).points = 100;
        redeem(r, "500", "123456");
        alertShows("Insufficient points");
        assertEquals(100, server.card(CARD).points);
    }

    @Test
    public void redemptionTypeFollowsMerchantRule() {
        // With redeemType 1, neither the toggle nor the amount field is shown, so the redemption
        // is in points only.
        server.merchant(CCODE, MID).put("redeemType", "1");
        RedemptionActivity r = redemption();
        assertFalse(r.findViewById(R.id.mSwitch).isShown() || r.findViewById(R.id.mAmountValue).isShown());
        shows(r, "1500 pts");
        redeem(r, "300", "123456");
        // 300 pts is RM 3.00, and the balance drops from 1500 to 1200 pts.
        shows(next(r, ReceiptActivity.class), "RM 3.00 (300 pts)", "RM 12.00 (1200 pts)");

        // redeemType 2 is the reverse case: only the amount input is shown.
        server.merchant(CCODE, MID).put("redeemType", "2");
        r = redemption();
        assertFalse(r.findViewById(R.id.mSwitch).isShown() || r.findViewById(R.id.mPointValue).isShown());
        assertTrue(r.findViewById(R.id.mAmountValue).isShown());
    }

    @Test
    public void redemptionTakesMobileNumberOrScannedCardWithQrPin() {
        ScanQRActivity s = tile(R.string.point, R.string.redemption);
        // A mobile number can be entered instead of a card number.
        type(s, R.id.mMobileNo, "123456789");
        click(s, R.id.mNext);
        // The mobile number leads to the same member and card.
        shows(loaded(next(s, RedemptionActivity.class)), "8888-0100-0000-0001", "Tan Ah Kow");

        // The scanned code is the card number followed by six digits; 999999 is refused with the
        // QR PIN alert.
        RedemptionActivity r = loaded(scanCard(s, CARD + "999999", RedemptionActivity.class));
        redeem(r, "5.00", "123456");
        alertShows("Invalid QR PIN");
        // With the suffix 111111 the redemption of RM 5.00, which is 500 pts, goes through,
        // leaving 1000 pts.
        r = loaded(scanCard(s, CARD + "111111", RedemptionActivity.class));
        redeem(r, "5.00", "123456");
        next(r, ReceiptActivity.class);
        assertEquals(1000, server.card(CARD).points);
    }

    @Test
    public void qrRedemptionRedeemsTheScannedRecord() {
        // Builds the current time in 12-hour form with AM/PM and wraps it in backticks, so it
        // falls between the PIN field and the value field of a backtick-separated QR record.
        String date = "`" + new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date()) + "`";
        ScanQRActivity s = tile(R.string.point, R.string.redemption);
        // The record holds card, PIN 123456, time, value 50 and a final field of 1; 50 pts is
        // below the minimum, so Confirm is disabled.
        RedemptionActivity r = loaded(scanCard(s, CARD + "`123456" + date + "50`1", RedemptionActivity.class));
        assertFalse(r.findViewById(R.id.mConfirm).isEnabled());
        shows(r, "The minimum");

        r = loaded(scanCard(s, CARD + "`123456" + date + "200`1", RedemptionActivity.class));
        // With the final field 1, the value is taken as points and placed in the point input.
        assertEquals("200", ((EditText) r.findViewById(R.id.mPointValue)).getText().toString());
        // No PIN is entered here, because the record itself carries the PIN.
        redeem(r, "200", null);
        // Redeeming 200 pts takes the balance from 1500 to 1300 pts, which is RM 13.00.
        shows(next(r, ReceiptActivity.class), "RM 2.00 (200 pts)", "RM 13.00 (1300 pts)");

        // With the final field 2, the value 3.00 is taken as an amount, which is RM 3.00 or 300
        // pts, taking the balance from 1300 to 1000 pts.
        r = loaded(scanCard(tile(R.string.point, R.string.redemption), CARD + "`123456" + date + "3.00`2", RedemptionActivity.class));
        redeem(r, "3.00", null);
        shows(next(r, ReceiptActivity.class), "RM 3.00 (300 pts)", "RM 10.00 (1000 pts)");
    }

    @Test
    public void changedPinIsNeededForLaterRedemption() {
        ChangePINActivity pin = loaded(typeCard(tile(R.string.others, R.string.change_pin), CARD, ChangePINActivity.class));
        // The old PIN 111111 is wrong, so the change is refused with an alert.
        type(pin, R.id.mOldPin, "111111");
        type(pin, R.id.mNewPin, "654321");
        type(pin, R.id.mConfirmPin, "654321");
        click(pin, R.id.mChangePin);
        alertShows("Invalid PIN");
        // Only the old PIN is typed again; the new PIN and confirmation fields keep their values.
        type(pin, R.id.mOldPin, "123456");
        click(pin, R.id.mChangePin);
        // A successful change closes the PIN screen, and the next asserts check that the scanner
        // closed as well.
        waitFor(pin::isFinishing);
        assertEquals("PIN changed successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals("654321", server.card(CARD).pin);

        RedemptionActivity r = redemption();
        // After the change, the former PIN 123456 is refused and only 654321 completes the
        // redemption.
        redeem(r, "5.00", "123456");
        alertShows("Invalid PIN");
        redeem(r, "5.00", "654321");
        next(r, ReceiptActivity.class);
    }

    @Test
    public void otpCheckShowsIssuedOtpWithCountdown() {
        main = login();
        // OTP check opens its own screen straight from home, without going through a scanner.
        CheckOTPActivity otp = openTile(main, R.string.others, R.string.otp_check, CheckOTPActivity.class);
        // Two digits are too few, so the field shows an error and no request is made.
        type(otp, R.id.mMobileNo, "12");
        click(otp, R.id.mSubmit);
        assertEquals("Invalid mobile number", ((EditText) otp.findViewById(R.id.mMobileNo)).getError().toString());
        // The server reports that the OTP issued to this number has expired.
        type(otp, R.id.mMobileNo, "134567890");
        click(otp, R.id.mSubmit);
        alertShows("The registration OTP has expired");

        type(otp, R.id.mMobileNo, "123456789");
        click(otp, R.id.mSubmit);
        alertShows("482913");
        // Runs the pending main-looper tasks so the countdown text is written; depending on
        // whether a tick has passed, it reads 30 or 29 before the colon.
        ShadowLooper.idleMainLooper();
        assertTrue(dialogText(), dialogText().matches("(?s).*Expires in (29|30):\\d+.*"));
    }
}

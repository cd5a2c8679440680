/*
 * Covers voucher redemption end to end, from the Voucher Redemption tile or an OTP QR scan to the
 * receipt or an error alert. The test then checks the backend's voucher quantities, OTP flags and
 * transaction list. list() and scanOtp() reach a VoucherListActivity and wait for its RecyclerView
 * adapter, which is set once the voucher reply is in. row() lays the list out so rows exist, and
 * redeem() taps a row and confirms the PIN dialog. alert() waits for server error text to show in
 * a dialog.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends AppTestBase {
    /**
     * A second seeded card, used for a voucher that belongs to another member.
     */
    private static final String CARD2 = "8888010000000002";

    /** The voucher list of a typed card, once its vouchers are shown. */
    private static VoucherListActivity list(MainActivity main, String card) {
        ScanQRActivity scan = openTile(main, R.string.point, R.string.voucher_redemption, ScanQRActivity.class);
        return shown(typeCard(scan, card, VoucherListActivity.class));
    }

    private static VoucherListActivity shown(VoucherListActivity list) {
        // The adapter is set only once the voucher reply arrives, so a non-null adapter means the
        // rows can be read.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.mVoucherList)).getAdapter() != null);
        return list;
    }

    /** Scans the member's voucher OTP QR (ScanActivity's broadcast) and opens the single voucher. */
    private static VoucherListActivity scanOtp(MainActivity main, String qr) {
        return shown(scanCard(openTile(main, R.string.point, R.string.voucher_redemption, ScanQRActivity.class), qr, VoucherListActivity.class));
    }

    private static RecyclerView.ViewHolder row(VoucherListActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.mVoucherList);
        // Without a measure and layout at a fixed size the RecyclerView creates no view holders,
        // and findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Taps the voucher and confirms with the PIN (null: the PIN row must be hidden). */
    private static Dialog redeem(VoucherListActivity list, int position, String pin) {
        row(list, position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The PIN row must be visible exactly when a PIN is passed, so each call also checks
        // whether the screen asks for one.
        assertEquals(pin != null, dialog.findViewById(R.id.mPinLayout).isShown());
        if (pin != null) {
            ((EditText) dialog.findViewById(R.id.pin_no)).setText(pin);
        }
        dialog.findViewById(R.id.mConfirm).performClick();
        return dialog;
    }

    private static void alert(String message) {
        // Polls because the server's error reply arrives asynchronously and is shown as a dialog.
        waitFor(() -> dialogText().contains(message));
    }

    @Test
    public void redeemsListedVoucherByCardWithPin() {
        VoucherListActivity list = list(login(), CARD);
        String screen = screenText(list);
        assertTrue(screen, screen.contains("Tan Ah Kow") && screen.contains("Free Coffee") && screen.contains("10% Off Lunch"));
        // The expired voucher is filtered out of the card's list, so only the two usable vouchers
        // appear.
        assertFalse("expired voucher listed", screen.contains("Birthday Cake"));
        redeem(list, 0, "123456");
        screen = screenText(next(list, ReceiptActivity.class));
        assertTrue(screen, screen.contains("Free Coffee") && screen.contains("VM0001"));
        // The seeded quantity of 2 drops by one per redemption.
        assertEquals(1, server.voucher("VM0001").quantity);
        assertEquals("VR", server.transactions().get(0).type);
    }

    @Test
    public void redeemsVoucherFromOtpQr() {
        // The QR holds, split by backticks: an OTP id, a voucher-member id, a token, the card
        // number and a date.
        VoucherListActivity list = scanOtp(login(), "OTP0002`VM0002`TK0002CD`" + CARD + "`2024-05-01 10:00:00");
        String screen = screenText(list);
        assertTrue(screen, screen.contains("10% Off Lunch") && !screen.contains("Free Coffee"));
        // An OTP scan opens a single voucher, so Done redeems it without a row tap or PIN dialog.
        click(list, R.id.mDone);
        screen = screenText(next(list, ReceiptActivity.class));
        assertTrue(screen, screen.contains("10% Off Lunch") && screen.contains("VM0002"));
        assertTrue("card's expiry, not the voucher's", screen.contains("2030-12-31"));
        // VM0002 had one unit left, so it is now used up, and the OTP is marked used so it cannot
        // be scanned again.
        assertEquals(0, server.voucher("VM0002").quantity);
        assertTrue(server.voucher("VM0002").otpUsed);
    }

    @Test
    public void showsVoucherDetailsAndZoomablePicture() {
        VoucherListActivity list = list(login(), CARD);
        // The row's info button opens the details screen; it does not start redemption.
        row(list, 0).itemView.findViewById(R.id.mInfo).performClick();
        VoucherDetailsActivity details = next(list, VoucherDetailsActivity.class);
        waitFor(() -> screenText(details).contains("Free Coffee"));
        String screen = screenText(details);
        assertTrue(screen, screen.contains("Valid until 31 Dec 2030") && screen.contains("One free regular coffee.")
                && screen.contains("Valid at Demo Cafe only."));
        // The details show the remaining quantity, which is still the seeded 2.
        assertEquals("2", ((TextView) details.findViewById(R.id.mQuantity)).getText().toString());
        click(details, R.id.mImage);
        // The zoom dialog is found by the tag it is shown under, "dialogFragment".
        DialogFragment zoom = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertTrue(zoom.getDialog().isShowing());
        assertTrue(zoom.getDialog().findViewById(R.id.mBigImage).isShown());
        // the picture cannot be fetched here: the failed load ends the progress and leaves the placeholder
        waitFor(() -> !zoom.getDialog().findViewById(R.id.mProgress).isShown());
    }

    @Test
    public void wrongOrBlankPinIsRefused() {
        VoucherListActivity list = list(login(), CARD);
        Dialog dialog = redeem(list, 0, "");
        // A blank PIN is caught on the form as a field error, so the dialog stays open.
        assertEquals(list.getString(R.string.err_blank_pin), ((EditText) dialog.findViewById(R.id.pin_no)).getError().toString());
        redeem(list, 0, "654321");
        alert("Invalid PIN");
        // Both refusals leave the quantity at 2 and record no transaction.
        assertEquals(2, server.voucher("VM0001").quantity);
        assertTrue(server.transactions().isEmpty());
    }

    @Test
    public void withoutPinIndicatorOnlyPointsOnlyMembersAreAsked() {
        // The functions string is changed before login, because the login reply carries it to the
        // app.
        server.merchant(CCODE, MID).put("functions", "111111100111111");
        MainActivity main = login();
        VoucherListActivity list = list(main, CARD);
        // Row 1 is redeemed with the PIN row hidden, and the redemption goes through with no PIN.
        redeem(list, 1, null);
        next(list, ReceiptActivity.class);
        assertEquals(0, server.voucher("VM0002").quantity);
        // a voucher that the server issued with a PIN is refused without one
        redeem(list, 0, null);
        alert("PIN is required");
        // The second card's voucher still shows the PIN row, and a correct PIN redeems it.
        redeem(list(main, CARD2), 0, "222222");
        waitFor(() -> server.voucher("VM0003").quantity == 0);
    }

    @Test
    public void voucherIsRedeemedOnce() {
        VoucherListActivity list = list(login(), CARD);
        redeem(list, 1, "123456");
        next(list, ReceiptActivity.class);
        // The screen still offers the redeemed row, and the second attempt is refused because the
        // quantity is zero.
        redeem(list, 1, "123456");
        alert("Voucher is fully redeemed");
        assertEquals(1, server.transactions().size());
    }

    @Test
    public void otpQrIsCheckedAgainstItsRecord() {
        MainActivity main = login();
        // Pairs of a QR and its expected alert, read two at a time: a wrong token, then a voucher
        // past its expiry.
        String[] refused = {
                "OTP0003`VM0003`WRONGTOK`" + CARD2 + "`2024-05-01 10:00:00", "Invalid or used voucher OTP",
                "OTP0004`VM0004`TK0004GH`" + CARD + "`2024-05-01 10:00:00", "Voucher has expired"};
        for (int i = 0; i < refused.length; i += 2) {
            VoucherListActivity list = scanOtp(main, refused[i]);
            click(list, R.id.mDone);
            alert(refused[i + 1]);
        }
        String qr = "OTP0003`VM0003`TK0003EF`" + CARD2 + "`2024-05-01 10:00:00";
        VoucherListActivity list = scanOtp(main, qr);
        // The valid QR shows the second card's member.
        assertTrue(screenText(list).contains("Siti Aminah"));
        click(list, R.id.mDone);
        next(list, ReceiptActivity.class);
        // Scanning the same QR again is refused because its OTP is already used, so only one
        // transaction is recorded.
        list = scanOtp(main, qr);
        click(list, R.id.mDone);
        alert("Invalid or used voucher OTP");
        assertEquals(1, server.transactions().size());
    }
}

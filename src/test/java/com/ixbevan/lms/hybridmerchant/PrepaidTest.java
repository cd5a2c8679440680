/*
 * Robolectric tests run the prepaid and point screens against the server fixture and check the
 * card balances, PINs, points and transaction records the server keeps. Most flows follow one
 * chain: openTile, then typeCard or scanCard, loaded waiting for the card board, typing and
 * clicks, confirm on the PIN dialog, and next waiting for the receipt. The assertions rely on CARD
 * starting with 250.00 in cash, 1500 points and PIN 123456. Later checks depend on earlier steps
 * in the same test, for example the order of transactions and the running balance.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.helper.SelectDateFragment;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.List;

import merchantserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTest extends AppTestBase {

    /**
     * A card that activation treats as blank: the screen asks for member details, and after
     * deactivation it has no member again.
     */
    private static final String BLANK = "8888010000000003";

    /** Types the PIN (if given) into the open dialog's PIN view and confirms. */
    private static void confirm(String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A null PIN leaves the PIN view untouched, which suits dialogs that ask for no PIN.
        if (pin != null) {
            ((EditText) d.findViewById(R.id.pin_no)).setText(pin);
        }
        d.findViewById(R.id.mConfirm).performClick();
        // Runs what the confirm click posts, so the request has started before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen's card board (filled by the balance enquiry reply). */
    private static <T extends Activity> T loaded(T a) {
        // The card number text is empty until the balance reply arrives.
        waitFor(() -> ((TextView) a.findViewById(R.id.mCardNo)).length() > 0);
        return a;
    }

    private static String cash(Store.Card c) {
        return c.cash.toPlainString();
    }

    private Store.Trx last() {
        List<Store.Trx> all = server.transactions();
        // The newest transaction is the last one in the server's list.
        return all.get(all.size() - 1);
    }

    private ReceiptActivity topUp(MainActivity main, String card, String amount) {
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.cash_top_up, ScanQRActivity.class);
        CashTopUpActivity t = loaded(typeCard(scan, card, CashTopUpActivity.class));
        type(t, R.id.mAmount, amount);
        click(t, R.id.mConfirmAmount);
        // A top-up asks for no PIN, so the dialog is confirmed without one.
        confirm(null);
        return next(t, ReceiptActivity.class);
    }

    private CashRedemptionActivity cashRedemption(MainActivity main, String amount, String pin) {
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.cash_redemption, ScanQRActivity.class);
        CashRedemptionActivity r = loaded(typeCard(scan, CARD, CashRedemptionActivity.class));
        type(r, R.id.mAmountValue, amount);
        click(r, R.id.mConfirm);
        confirm(pin);
        // Returns without waiting for a receipt, so callers either wait for an error dialog or
        // call next themselves.
        return r;
    }

    /** Voids the row with this sales id in the void screen, confirms, and waits for the reloaded list. */
    private static void voidRow(VoidActivity v, String salesId, int success) {
        waitFor(() -> tile(v, salesId) != null);
        View row = tile(v, salesId);
        // Climbs from the tile to the first ancestor that holds a void button, which is the
        // transaction's row.
        while (row.findViewById(R.id.mVoid) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mVoid).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogText().contains(v.getString(success)));
        // Once the list has reloaded, the voided row is gone.
        assertNull(tile(v, salesId));
    }

    @Test
    public void activationOfMemberCardShowsLifetimeReceiptWithQr() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.activation, ScanQRActivity.class);
        ActivationActivity act = loaded(typeCard(scan, "8888010000000002", ActivationActivity.class));
        type(act, R.id.mAmount, "50.00");
        click(act, R.id.mNext);
        assertEquals("Siti Aminah", ((TextView) act.findViewById(R.id.mName)).getText().toString());
        click(act, R.id.mNext);
        confirm("654321");
        ReceiptActivity receipt = next(act, ReceiptActivity.class);
        String text = screenText(receipt);
        // This card's membership has no expiry date, so the receipt shows lifetime next to the
        // 50.00 loaded.
        assertTrue(text, text.contains(receipt.getString(R.string.lifetime)) && text.contains("50.00"));
        Store.Card c = server.card("8888010000000002");
        assertTrue(c.prepaid);
        assertEquals("50.00", cash(c));
        // The PIN entered at activation becomes the card's PIN.
        assertEquals("654321", c.pin);
        click(receipt, R.id.mQR);
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.mBigQrCode)).getDrawable());
    }

    @Test
    public void blankCardTakesMemberDetailsAndDeactivationRestoresIt() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.activation, ScanQRActivity.class);
        ActivationActivity act = loaded(typeCard(scan, BLANK, ActivationActivity.class));
        type(act, R.id.mAmount, "20.00");
        click(act, R.id.mNext);
        type(act, R.id.mName, "Ali Bin Abu");
        type(act, R.id.mEmail, "ali@example.com");
        type(act, R.id.mMobileNo, "123456789");
        click(act, R.id.mBirthDate);
        ((SelectDateFragment) act.getSupportFragmentManager().findFragmentByTag("DatePicker")).onDateSet(null, 1990, 0, 1);
        click(act, R.id.mNext);
        confirm("777777");
        String text = screenText(next(act, ReceiptActivity.class));
        // The typed number 123456789 is stored and shown with a 60 prefix, as 60123456789.
        assertTrue(text, text.contains("Ali Bin Abu") && text.contains("60123456789"));
        Store.Card c = server.card(BLANK);
        assertEquals("A", c.status);
        assertEquals("20.00", cash(c));
        assertEquals("60123456789", c.m("mobile"));
        assertEquals("1990-01-01", c.m("dob"));

        VoidActivity v = openTile(main, R.string.prepaid, R.string.void_trx, VoidActivity.class);
        // Voiding the activation, the newest transaction, is reported as a deactivation.
        voidRow(v, last().salesId, R.string.deactivation_success);
        assertEquals("N", c.status);
        assertFalse(c.prepaid || c.hasMember());
        assertEquals("0.00", cash(c));
        // The card goes back to PIN 333333 instead of 777777 set at activation, and its cash
        // returns to 0.00.
        assertEquals("333333", c.pin);
        // The activation was the first transaction recorded, so it is the one marked voided.
        assertTrue(server.transactions().get(0).voided);
    }

    @Test
    public void unknownCardIsRefusedAndClosesActivation() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.activation, ScanQRActivity.class);
        ActivationActivity act = typeCard(scan, "8888019999999999", ActivationActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // An unknown card number brings up the err_41 message, and the OK button closes the
        // screen.
        assertTrue(dialogText().contains(act.getString(R.string.err_41)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(act.isFinishing());
    }

    @Test
    public void topUpAddsToCashBalanceWithinLimits() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.cash_top_up, ScanQRActivity.class);
        CashTopUpActivity t = loaded(typeCard(scan, CARD, CashTopUpActivity.class));
        // 9.99 and 1000.01, one cent below 10.00 and one above 1000.00, each set a field error,
        // and the empty transaction list shows that neither was sent.
        for (String amount : new String[] {"9.99", "1000.01"}) {
            type(t, R.id.mAmount, amount);
            click(t, R.id.mConfirmAmount);
            assertNotNull(amount, ((EditText) t.findViewById(R.id.mAmount)).getError());
        }
        assertTrue(server.transactions().isEmpty());

        String text = screenText(topUp(main, CARD, "100.00"));
        // The receipt shows both balances: 250.00 before the top-up and 350.00 after adding
        // 100.00.
        assertTrue(text, text.contains("350.00") && text.contains("250.00"));
        assertEquals("350.00", cash(server.card(CARD)));
        assertEquals("T", last().type);

        // Setting the balance on the server's card object tests a large amount, where 1234567.89
        // plus 100.00 must read 1234667.89.
        server.card(CARD).cash = new BigDecimal("1234567.89"); // the previous balance keeps its cents
        text = screenText(topUp(main, CARD, "100.00"));
        assertTrue(text, text.contains("1234567.89") && text.contains("1234667.89"));
    }

    @Test
    public void cashRedemptionByCardAndPinChecksPin() {
        MainActivity main = login();
        CashRedemptionActivity r = cashRedemption(main, "30.00", "000000");
        // PIN 000000 is refused and the balance stays at 250.00.
        waitFor(() -> dialogText().contains("Invalid PIN"));
        assertEquals("250.00", cash(server.card(CARD)));

        cashRedemption(main, "30.00", "123456");
        String text = screenText(next(r, ReceiptActivity.class));
        // With the right PIN, 30.00 is taken, so 250.00 becomes 220.00.
        assertTrue(text, text.contains("220.00"));
        assertEquals("220.00", cash(server.card(CARD)));
        assertEquals("R", last().type);
    }

    @Test
    public void cashRedemptionByCardQrSendsItsPinWhenNoPinIsAsked() {
        MainActivity main = login();
        MerchantProfile setting = CommonUtil.getMerchantSetting(main);
        setting.setBlockTrxPinIndicator("0");
        CommonUtil.storeMerchantSetting(setting, main);
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.cash_redemption, ScanQRActivity.class);
        // The scanned card code carries six digits after the card number, and with the PIN prompt
        // turned off, confirm sends no typed PIN and the redemption still succeeds: 250.00 minus
        // 10.00 leaves 240.00.
        CashRedemptionActivity r = loaded(scanCard(scan, CARD + "111111", CashRedemptionActivity.class));
        type(r, R.id.mAmountValue, "10.00");
        click(r, R.id.mConfirm);
        confirm(null);
        next(r, ReceiptActivity.class);
        assertEquals("240.00", cash(server.card(CARD)));
    }

    @Test
    public void cashRedemptionByCustomerQrChecksBalance() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.prepaid, R.string.cash_redemption, ScanQRActivity.class);
        // The QR is stamped with today's date in the same pattern the customer code uses.
        String date = CommonUtil.getTodaydate("dd/MM/yyyy hh:mm:ss a");
        // The customer QR joins the card, a six-digit value, the timestamp and the amount with
        // backticks, so no amount is typed, and 300.00 exceeds the 250.00 balance.
        CashRedemptionActivity r = loaded(scanCard(scan, CARD + "`123456`" + date + "`300.00", CashRedemptionActivity.class));
        click(r, R.id.mConfirm);
        waitFor(() -> dialogText().contains("Insufficient balance"));
        assertEquals("250.00", cash(server.card(CARD)));

        r = loaded(scanCard(scan, CARD + "`123456`" + date + "`50.00", CashRedemptionActivity.class));
        click(r, R.id.mConfirm);
        String text = screenText(next(r, ReceiptActivity.class));
        // The second QR asks for 50.00, which leaves 200.00.
        assertTrue(text, text.contains("200.00"));
        assertEquals("200.00", cash(server.card(CARD)));
    }

    @Test
    public void settlementTakesEachTransactionOnceAndEndsItsVoid() {
        MainActivity main = login();
        SettlementActivity s = openTile(main, R.string.prepaid, R.string.settlement, SettlementActivity.class);
        click(s, R.id.mSettlement);
        // Settling with no transactions shows the zero-settlement message.
        waitFor(() -> dialogText().contains(s.getString(R.string.zero_settlement)));

        topUp(main, CARD, "100.00");
        cashRedemption(main, "40.00", "123456");
        // cashRedemption does not wait for its receipt, so the test waits here before opening
        // settlement.
        next(main, ReceiptActivity.class);
        SettlementActivity s2 = openTile(main, R.string.prepaid, R.string.settlement, SettlementActivity.class);
        click(s2, R.id.mSettlement);
        waitFor(() -> dialogText().contains(s2.getString(R.string.success_settlement)));
        // The count covers the top-up and the redemption, and each amount is shown with an RM
        // prefix.
        assertEquals("2", ((TextView) s2.findViewById(R.id.mTotalCount)).getText().toString());
        assertEquals("RM 100.00", ((TextView) s2.findViewById(R.id.mTopupAmt)).getText().toString());
        assertEquals("RM 40.00", ((TextView) s2.findViewById(R.id.mRedemptionAmt)).getText().toString());
        for (Store.Trx x : server.transactions()) {
            assertTrue(x.settled);
        }
        click(s2, R.id.mSettlement);
        // A second settlement right away finds nothing, which shows that each transaction is taken
        // only once.
        waitFor(() -> dialogText().contains(s2.getString(R.string.zero_settlement)));

        VoidActivity v = openTile(main, R.string.prepaid, R.string.void_trx, VoidActivity.class);
        waitFor(() -> tile(v, v.getString(R.string.no_activation)) != null);
        // Settled transactions drop out of the void list, which falls back to the no_activation
        // tile.
        assertNull(tile(v, server.transactions().get(0).salesId));
    }

    @Test
    public void voidsReverseTopUpAndCashRedemptionExactly() {
        MainActivity main = login();
        topUp(main, CARD, "100.00");
        Store.Trx topUp = last();
        cashRedemption(main, "40.00", "123456");
        next(main, ReceiptActivity.class);
        Store.Trx redemption = last();
        // 250.00 plus 100.00 minus 40.00 gives 310.00.
        assertEquals("310.00", cash(server.card(CARD)));

        VoidActivity v = openTile(main, R.string.prepaid, R.string.void_trx, VoidActivity.class);
        voidRow(v, topUp.salesId, R.string.void_topup_success);
        // Voiding the top-up takes back 100.00, leaving 210.00.
        assertEquals("210.00", cash(server.card(CARD)));
        ((ViewPager) v.findViewById(R.id.viewPager)).setCurrentItem(2);
        voidRow(v, redemption.salesId, R.string.void_cash_redemption_success);
        // Voiding the redemption puts the 40.00 back, returning to the starting 250.00.
        assertEquals("250.00", cash(server.card(CARD)));
        assertTrue(topUp.voided && redemption.voided);
        // The top-up void is recorded third with type C, and the redemption void last with type V.
        assertEquals("C", server.transactions().get(2).type);
        assertEquals("V", last().type);
    }

    @Test
    public void voidRewardFromPointTabTakesBackThePoints() {
        MainActivity main = login();
        ScanQRActivity scan = openTile(main, R.string.point, R.string.reward, ScanQRActivity.class);
        RewardActivity reward = loaded(typeCard(scan, CARD, RewardActivity.class));
        type(reward, R.id.mAmount, "25.00");
        click(reward, R.id.mReward);
        confirm(null);
        next(reward, ReceiptActivity.class);
        // A 25.00 reward adds 25 points, from 1500 to 1525.
        assertEquals(1525, server.card(CARD).points);

        // The void screen opened from the point tile lists the reward.
        VoidActivity v = openTile(main, R.string.point, R.string.void_trx, VoidActivity.class);
        voidRow(v, last().salesId, R.string.void_reward_success);
        assertEquals(1500, server.card(CARD).points);
        // The void takes the 25 points back and is recorded with type PV.
        assertEquals("PV", last().type);
    }
}

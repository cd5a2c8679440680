/*
 * Robolectric tests of the transaction history and summary screens, which are fed real
 * transactions: transact sends a reward, a top-up and a voucher redemption through QueryService
 * with the logged-in terminal's stored credentials, and the screens are then opened and read from
 * the visible view tree. The helpers find and row search views by exact visible text to locate
 * list items, filter and tap drive the type chips in the filter dialog, and pick drives the date
 * pickers and checks their allowed range. Tests run on a screen 2000dp tall, so more list rows are
 * laid out and visible, and the text searches can reach them.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.ixbevan.lms.hybridmerchant.services.QueryService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import merchantserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HistoryTest extends AppTestBase {
    /**
     * ISO dates in yyyy-MM-dd form, the same form pick compares against the picker limits and the
     * field text.
     */
    private static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString(),
            WEEK_AGO = LocalDate.now().minusDays(7).toString();

    /** Sends one request as the app's screens do (QueryService, SOAP to the server) and checks it succeeded. */
    private static void send(Activity a, int command, String enData) {
        // Uses the stored profile of the logged-in terminal, so each transaction is recorded for
        // the same terminal the screens later query.
        MerchantProfile p = CommonUtil.getMerchantProfile(a);
        Bundle b = new Bundle();
        b.putString("PKEY", p.getPKEY());
        b.putString("CCode", p.getCCode());
        b.putString("MID", p.getMID());
        b.putString("TID", p.getTID());
        b.putString("IMEI", p.getIMEI());
        b.putString("EnData", enData);
        b.putInt("command", command);
        // A reply starting with 00; counts as success; any other status fails the test at the send
        // that caused it.
        assertTrue(QueryService.processRequest(b).getString(QueryService.RESULT).startsWith("00;"));
    }

    /** A reward of 25.50, a top-up of 100.00 and a voucher redemption, made at this terminal. */
    private static void transact(Activity a) {
        // Backtick-separated fields: card, amount 25.50, receipt number B1 and two empty fields;
        // the history receipt test later looks for B1 and RM 25.50.
        send(a, 7, CARD + "`25.50`B1``");
        // Here the amount 100.00 is in the fourth field and the receipt number B2 in the fifth.
        send(a, 30, CARD + "```100.00`B2");
        // PIN 123456 followed by two voucher fields; the history list later shows this redemption
        // as Free Coffee.
        send(a, 21, CARD + "`123456`V100`VM0001`");
    }

    private static <T extends Activity> T loaded(T a) {
        // Loading counts as finished once the shimmer placeholder is hidden; the looper is then
        // idled so that any list updates posted by the screen take effect.
        waitFor(() -> !a.findViewById(R.id.shimmerLayout).isShown());
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The RecyclerView item under root that shows the given text, or null. */
    private static View row(View root, String text) {
        // Climbs from the matching text view up to the view whose parent is a RecyclerView, which
        // is the list item; returns null if the text is not visible or is not inside a list.
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first search that accepts only an exact, visible text match, and returns the first
        // match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    private static String types(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Checks the three type names in a fixed order, so the result shows which types are
        // present, not the order of the list; for example, a list with a top-up and a reward gives
        // "Reward;Cash Top Up;".
        for (String t : new String[]{"Reward", "Cash Top Up", "Voucher Redemption"}) if (row(a, t) != null) sb.append(t).append(';');
        return sb.toString();
    }

    /** Opens the history filter dialog and returns its view. */
    private static View filter(Activity history) {
        // Idles the looper after choosing the menu item so the filter dialog is created before it
        // is fetched.
        shadowOf(history).clickMenuItem(R.id.mFilter);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Touches the type chip with the given label, then clicks the button. */
    private static void tap(View dialog, String chip, int button) {
        // Only an ACTION_DOWN at (1,1) is sent; the test relies on the chip switching on that
        // touch-down alone.
        row(dialog, chip).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dialog.findViewById(button).performClick();
    }

    private static TrxHistoryActivity history() {
        // Builds the history screen directly instead of from a summary tile, so it starts with the
        // default filter for the current client type.
        return loaded(Robolectric.buildActivity(TrxHistoryActivity.class).setup().get());
    }

    /** Taps a date field, checks the picker's allowed range and picks the day with OK. */
    private static void pick(Activity a, View field, String min, String max, String day) {
        field.performClick();
        // Runs pending platform-fragment transactions so the picker fragment is added and can be
        // found by its tag.
        a.getFragmentManager().executePendingTransactions();
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePickerDialog");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Compares both limits as one string, so a failure shows the minimum and the maximum
        // together.
        assertEquals(min + ".." + max, f.format(dpd.getMinDate().getTime()) + ".." + f.format(dpd.getMaxDate().getTime()));
        LocalDate d = LocalDate.parse(day);
        // The picker takes zero-based months, hence minus one.
        dpd.onDayOfMonthSelected(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        a.getFragmentManager().executePendingTransactions();
        // The field must then show the chosen day in ISO form.
        assertEquals(day, ((TextView) field).getText().toString());
    }

    @Test
    public void historyListsTheDaysTransactionsAndOpensTheirReceipts() {
        MainActivity main = login();
        transact(main);
        List<Store.Trx> trx = server.transactions();
        TrxHistoryActivity history = loaded(openTile(main, R.string.others, R.string.trx_history, TrxHistoryActivity.class));
        // With the default filter, all three of today's transactions are listed.
        assertEquals("Reward;Cash Top Up;Voucher Redemption;", types(history));
        String screen = screenText(history);
        // trx.get(1) is the second transaction sent, the top-up, and its sales ID must appear in
        // the list.
        assertTrue(screen, screen.contains(trx.get(1).salesId) && screen.contains("Free Coffee") && screen.contains("RM 100.00"));
        RecyclerView list = history.findViewById(R.id.mTransactionList); // a row reused across types
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // One holder is created and bound to several positions in turn, to check that each binding
        // resets what the previous one showed.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(list, 0);
        for (int position : new int[] {2, 0, 2, 1}) { // voucher, reward, voucher, top-up
            adapter.onBindViewHolder(reused, position);
            for (int id : new int[] {R.id.mAmountLayout, R.id.mStatusLayout, R.id.mReceiptLayout, R.id.mVoucherLayout}) {
                // Only the voucher row, at position 2, shows the voucher section and hides the
                // amount, status and receipt sections; the reward and top-up rows are the reverse.
                // Binding position 0 right after position 2 catches any layout left visible by the
                // earlier binding.
                assertEquals(position + " " + id, position == 2 == (id == R.id.mVoucherLayout),
                        reused.itemView.findViewById(id).getVisibility() == View.VISIBLE);
            }
        }
        // The save-receipt control on the reward row opens that transaction's receipt.
        row(history, "Reward").findViewById(R.id.mSaveReceiptLayout).performClick();
        String receipt = screenText(next(history, ReceiptActivity.class));
        // The reward of 25.50 earns 25 pts, so the 1500 pts become 1525.
        assertTrue(receipt, receipt.contains(trx.get(0).salesId) && receipt.contains("B1") && receipt.contains("RM 25.50")
                && receipt.contains("(1525 pts)") && receipt.contains("Tan Ah Kow"));
    }

    @Test
    public void typeFiltersNarrowTheList() {
        MainActivity main = login();
        transact(main);
        // Refreshes the home summary so the Total Reward tile appears.
        click(main, R.id.mUpdateSummary);
        waitFor(() -> tile(main, "Total Reward") != null);
        // Opening history from the Total Reward tile starts it filtered to rewards only.
        row(main, "Total Reward").performClick();
        TrxHistoryActivity history = loaded(next(main, TrxHistoryActivity.class));
        assertEquals("Reward;", types(history));
        synchronized (server) { // holds the replies: applied again while the first is loading
            tap(filter(history), "Cash Top Up", R.id.mApply);
            tap(filter(history), "Voucher Redemption", R.id.mApply);
        }
        // Once the lock is released, both replies can arrive; the test waits for loading to end.
        loaded(history);
        // Then it waits another half second of wall-clock time, so that a late reply to the first
        // Apply would have replaced the list if it were going to.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("Reward;Cash Top Up;Voucher Redemption;", types(history));
        // Exactly three rows means the two overlapping replies left neither duplicates nor the
        // first filter's partial list.
        assertEquals(3, ((RecyclerView) history.findViewById(R.id.mTransactionList)).getAdapter().getItemCount());
        // Tapping a chip that is already selected removes that type on the next Apply.
        tap(filter(history), "Voucher Redemption", R.id.mApply);
        assertEquals("Reward;Cash Top Up;", types(loaded(history)));
        tap(filter(history), "Reward", R.id.mApply);
        assertEquals("Cash Top Up;", types(loaded(history)));
    }

    @Test
    public void daysBetweenDatesCountsWholeDaysAcrossClockChanges() {
        // The default time zone is saved and restored in finally so later tests see the original
        // zone.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // In Berlin the spring clock change falls between these two dates, so the span is 47
            // hours long, yet it must still count as 2 days.
            assertEquals(Long.valueOf(2), CommonUtil.calculateDaysBetweenDates("2024-03-30", "2024-04-01"));
            // Across the autumn change the span is 49 hours; with the later date first, the result
            // is -2.
            assertEquals(Long.valueOf(-2), CommonUtil.calculateDaysBetweenDates("2024-10-28", "2024-10-26"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void historyChainFollowsClientType() {
        MainActivity main = login();
        transact(main);
        String[] expected = {"Reward;Cash Top Up;Voucher Redemption;", "Reward;Voucher Redemption;", "Cash Top Up;Voucher Redemption;"};
        // Each pass stores a new client type and then builds a fresh history screen, which reads
        // that setting: type 0 lists all three transactions, type 1 drops the top-up, and type 2
        // drops the reward.
        for (int type = 0; type < 3; type++) {
            MerchantProfile s = CommonUtil.getMerchantSetting(main);
            s.setClientType(String.valueOf(type));
            CommonUtil.storeMerchantSetting(s, main);
            assertEquals(expected[type], types(history()));
        }
    }

    @Test
    public void datePickersKeepTheRangeWithinTheLastSevenDays() {
        MainActivity main = login();
        transact(main);
        TrxHistoryActivity history = history();
        View dialog = filter(history);
        // The start picker allows a week ago up to today; yesterday is picked.
        pick(history, dialog.findViewById(R.id.mStartDate), WEEK_AGO, TODAY, YESTERDAY);
        // The end picker's minimum has moved to the chosen start date.
        pick(history, dialog.findViewById(R.id.mEndDate), YESTERDAY, TODAY, YESTERDAY);
        dialog.findViewById(R.id.mApply).performClick();
        // All of the transactions were made today, so a range covering only yesterday is empty.
        assertTrue(screenText(loaded(history)).contains("No transaction"));
        TransactionSummaryActivity summary = loaded(Robolectric.buildActivity(TransactionSummaryActivity.class).setup().get());
        View popup = calendar(summary);
        pick(summary, popup.findViewById(R.id.mStartDate), WEEK_AGO, TODAY, YESTERDAY);
        pick(summary, popup.findViewById(R.id.mEndDate), YESTERDAY, TODAY, YESTERDAY);
        popup.findViewById(R.id.mSubmit).performClick();
        // The summary for yesterday alone has a count of 0, with RM 0.00 and 0 pts shown.
        assertEquals("0|RM 0.00|0 pts", figures(loaded(summary), "Reward"));
    }

    private static View calendar(Activity summary) {
        shadowOf(summary).clickMenuItem(R.id.mCalendar);
        // The calendar opens as a popup window rather than a dialog, so it is fetched from the
        // application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Count, amount and points of a summary row. */
    private static String figures(Activity summary, String name) {
        View row = row(summary, name);
        // The count is always read, while amount and points are empty when hidden; a top-up shows
        // no points, which gives "1|RM 100.00|".
        return ((TextView) row.findViewById(R.id.mTrxCount)).getText() + "|" + shown(row, R.id.mTrxAmount) + "|" + shown(row, R.id.mTrxPoint);
    }

    private static CharSequence shown(View row, int id) {
        TextView v = row.findViewById(id);
        return v.isShown() ? v.getText() : "";
    }

    @Test
    public void summaryShowsTheFiguresOfTheChosenRangeAndRefreshes() {
        MainActivity main = login();
        transact(main);
        click(main, R.id.mViewSummary);
        TransactionSummaryActivity summary = loaded(next(main, TransactionSummaryActivity.class));
        assertEquals("1|RM 25.50|25 pts", figures(summary, "Reward"));
        assertEquals("1|RM 100.00|", figures(summary, "Cash Top Up"));
        View popup = calendar(summary);
        // Only the start date is moved back to yesterday; the end is not picked.
        pick(summary, popup.findViewById(R.id.mStartDate), WEEK_AGO, TODAY, YESTERDAY);
        popup.findViewById(R.id.mSubmit).performClick();
        loaded(summary);
        // A second reward of 10.00 is made while the summary screen is open.
        send(main, 7, CARD + "`10.00`B3``");
        summary.onRefresh();
        // After the refresh, the summary shows 2 rewards, 25.50 + 10.00 = 35.50, and 25 + 10 = 35
        // pts.
        assertEquals("2|RM 35.50|35 pts", figures(loaded(summary), "Reward"));
        assertTrue(screenText(summary).contains("Showing summary from "));
    }

    private static void press(Activity a, String row, int id) {
        row(a, row).findViewById(id).performClick();
        // Idles the looper so the confirmation or limit dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void atMostFourSummariesArePinnedToHome() {
        MainActivity main = login();
        // Waits for the home summary so its pinned tiles exist before the summary screen is
        // opened.
        waitFor(() -> tile(main, "Total Reward") != null);
        click(main, R.id.mViewSummary);
        TransactionSummaryActivity summary = loaded(next(main, TransactionSummaryActivity.class));
        // Four summaries are already pinned, so pinning a fifth shows the limit message instead.
        press(summary, "Redemption", R.id.mAddToHome);
        assertTrue(dialogText().contains(summary.getString(R.string.show_summary_limit)));
        // Unpinning Reward frees a slot, so the next add succeeds.
        press(summary, "Reward", R.id.mRemoveFromHome);
        press(summary, "Redemption", R.id.mAddToHome);
        assertTrue(dialogText().contains("Redemption has been added to home."));
        List<String> pinned = new ArrayList<>();
        for (Summary s : CommonUtil.getHomeSummary(main)) pinned.add(s.getTrxName());
        // The summaries that remain stay in order, and the new one is added at the end.
        assertEquals("[Activation, Cash Top Up, Cash Redemption, Redemption]", pinned.toString());
        click(main, R.id.mUpdateSummary);
        waitFor(() -> tile(main, "Total Redemption") != null);
        // After an update, the home tiles follow the pinned list: Total Redemption appears and
        // Total Reward is gone.
        assertNull(tile(main, "Total Reward"));
    }
}

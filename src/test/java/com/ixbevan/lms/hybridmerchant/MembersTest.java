/*
 * Robolectric tests drive the member update and request approval screens end to end against the
 * server fixture from AppTestBase, checking both on-screen text and the records the server keeps.
 * Each test logs in, opens a screen through a Home tile, waits for its replies, and then acts on
 * views directly. The helpers run in a fixed order: member opens the update form for a card, and
 * approval, list, open and decide lead from the approval screen to a tab's rows, then a request
 * dialog, then its result dialog. The assertions rely on CARD belonging to Tan Ah Kow in Selangor,
 * and on requests R0001 (Lee Mei Ling) and R0002 (Lim Kok Wai) starting out pending.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixbevan.lms.hybridmerchant.Adapter.RequestAdapter;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.CardRequest;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import merchantserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MembersTest extends AppTestBase {

    /** Opens update member for a card and waits for lists 26-29 and the member (5) to load. */
    private static ExtendMembershipActivity member(MainActivity main, String card) {
        ScanQRActivity scan = openTile(main, R.string.others, R.string.update_member, ScanQRActivity.class);
        ExtendMembershipActivity m = typeCard(scan, card, ExtendMembershipActivity.class);
        // The save button gets its click listener only after the form is filled, so the test
        // treats that listener as the sign that loading has finished.
        waitFor(() -> m.findViewById(R.id.mSave).hasOnClickListeners());
        return m;
    }

    private static String text(ExtendMembershipActivity m, int id) {
        // Reads an EditText's current text as a String, which lets the form be compared with plain
        // strings.
        return ((EditText) m.findViewById(id)).getText().toString();
    }

    @Test
    public void updateMemberSavesFormAndReloadsIt() {
        MainActivity main = login();
        ExtendMembershipActivity m = member(main, CARD);
        assertEquals("Tan Ah Kow", text(m, R.id.mUpdateName));
        assertEquals("Selangor", ((Spinner) m.findViewById(R.id.mState)).getSelectedItem().toString());
        type(m, R.id.mUpdateName, "Tan Ah Seng");
        ((Spinner) m.findViewById(R.id.mCountry)).setSelection(2); // Singapore: free-text state
        // Runs the posted selection callback so the free-text state field exists before text is
        // typed into it.
        ShadowLooper.idleMainLooper();
        type(m, R.id.mStateText, "Central");
        click(m, R.id.mSave);
        waitFor(m::isFinishing);
        assertEquals(m.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        Store.Card c = server.card(CARD);
        // The country is stored as the code SGP, not as the spinner label, and the typed state
        // text is stored as it stands.
        assertEquals("Tan Ah Seng|SGP|Central", c.m("name") + "|" + c.m("country") + "|" + c.m("state"));

        // Opening the form a second time shows that the saved values come back from the server,
        // not from the old screen.
        ExtendMembershipActivity again = member(main, CARD);
        assertEquals("Tan Ah Seng", text(again, R.id.mUpdateName));
        // The free-text field is shown on reload because the stored country is Singapore.
        assertTrue(again.findViewById(R.id.mStateText).isShown());
        assertEquals("Central", text(again, R.id.mStateText));
    }

    @Test
    public void requiredFieldsShowErrorsAndSendNothing() {
        ExtendMembershipActivity m = member(login(), CARD);
        // A single space counts as a missing name, the same as an empty field.
        type(m, R.id.mUpdateName, " ");
        type(m, R.id.mIC, "");
        type(m, R.id.mEmailAddress, "");
        ((Spinner) m.findViewById(R.id.mState)).setSelection(0); // "-": no state chosen
        ShadowLooper.idleMainLooper();
        click(m, R.id.mSave);
        assertEquals(m.getString(R.string.enter_your_name), ((EditText) m.findViewById(R.id.mUpdateName)).getError());
        assertEquals(m.getString(R.string.enter_your_nric_passport), ((EditText) m.findViewById(R.id.mIC)).getError());
        assertEquals(m.getString(R.string.enter_your_email), ((EditText) m.findViewById(R.id.mEmailAddress)).getError());
        // A spinner has no error of its own, so the error is read from the TextView of the
        // selected row.
        assertEquals(m.getString(R.string.Select_a_state),
                ((TextView) ((Spinner) m.findViewById(R.id.mState)).getSelectedView()).getError());
        assertFalse(m.isFinishing());
        // The name on the server is unchanged, which shows that no update was sent.
        assertEquals("Tan Ah Kow", server.card(CARD).m("name"));
    }

    /** Picks a value in the month or year dialog that the expiry field opens. */
    private static void pick(ExtendMembershipActivity m, int field, int value) {
        click(m, field);
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.mNumberPicker)).setValue(value);
        d.findViewById(R.id.mOk).performClick();
    }

    @Test
    public void expiryOnlyFormExtendsMembership() {
        // This card's member details are read-only, so the screen offers only the expiry fields.
        ExtendMembershipActivity m = member(login(), "8888010000000002");
        assertFalse(m.findViewById(R.id.mUpdateMemberLayout).isShown());
        assertTrue(screenText(m).contains("Siti Aminah\n") && screenText(m).contains(m.getString(R.string.lifetime)));
        ((CheckBox) m.findViewById(R.id.mNoExpDate)).setChecked(false);
        pick(m, R.id.mExpMonth, 3);
        // Picking a month without a year is refused on the device: an alert appears and the server
        // still holds "-" as the expiry.
        click(m, R.id.mSave); // a month without a year
        assertEquals(m.getString(R.string.err_invalid_exp_date), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("-", server.card("8888010000000002").expiry);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        pick(m, R.id.mExpYear, year);
        click(m, R.id.mSave);
        waitFor(m::isFinishing);
        Store.Card c = server.card("8888010000000002");
        // Month 3 with a year two years from now is stored as the last second of that March, for
        // example year 2027 gives 2027-03-31 23:59:59.
        assertEquals(year + "-03-31 23:59:59", c.expiry);
        assertEquals("Siti Aminah", c.m("name"));
        // Country, gender and race keep their stored values even though this form does not send
        // them.
        assertEquals("MYS F MALAY", c.m("country") + " " + c.m("gender") + " " + c.m("race")); // not on this form
    }

    /** Opens the approval screen and waits for the country list (29) and the three request lists (23). */
    private ApprovalActivity approval(MainActivity main) {
        ApprovalActivity a;
        synchronized (server) { // holds the replies: no date filter while the first load runs
            a = openTile(main, R.string.others, R.string.Approval, ApprovalActivity.class);
            // The menu is checked inside the synchronized block, so no reply can arrive before the
            // date filter is seen hidden.
            assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.mCalendar).isVisible());
        }
        waitFor(() -> a.findViewById(R.id.viewPager).isShown());
        return a;
    }

    /** Selects a tab (0 pending, 1 rejected, 2 approved) and returns its list of requests. */
    private static RecyclerView list(ApprovalActivity a, int i) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(i).select();
        ShadowLooper.idleMainLooper();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // instantiateItem returns the fragment the pager already holds for that position, so its
        // live list is read.
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).requireView().findViewById(R.id.request_recycler_view);
        // Measuring the list lays its rows out as children, which lets open and viewText read
        // them.
        list.measure(0, 0);
        return list;
    }

    private static ArrayList<CardRequest> requests(ApprovalActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Each tab's requests are the list stored in its fragment's arguments under the
        // CardRequest class name.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).requireArguments().getParcelableArrayList(CardRequest.class.getName());
    }

    private static String tab(ApprovalActivity a, int i) {
        return viewText(list(a, i));
    }

    /** Taps the request row with this name on the tab and returns the request dialog's view. */
    private static View open(ApprovalActivity a, int tab, String name) {
        RecyclerView list = list(a, tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            // When no row carries this name, nothing is clicked and no request dialog opens.
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.txtRequestName)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("authorizeFragment")).requireView();
    }

    /** Clicks a button of the request dialog, confirms, and waits for the result dialog (24). */
    private static Dialog decide(View dialog, int button) {
        dialog.findViewById(button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends only when a dialog newer than the confirmation shows the status-change
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.mStatusChanges) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void approvalIssuesCardAndMovesRequest() {
        ApprovalActivity a = approval(login());
        assertTrue(tab(a, 0).contains("Lee Mei Ling"));
        View request = open(a, 0, "Lee Mei Ling");
        assertTrue(viewText(request), viewText(request).contains("900412105432"));
        Dialog result = decide(request, R.id.btnApprove);
        // Approval gives the request a card number, and the server holds a member card with the
        // applicant's name under that number.
        String card = server.request("R0001").get("cardNo");
        assertEquals("Approved", server.request("R0001").get("status"));
        assertEquals("Lee Mei Ling", server.card(card).m("name"));
        String shown = dialogText();
        assertTrue(shown, shown.contains(a.getString(R.string.approve_request_msg)) && shown.contains("Tan Ah Kow"));
        // The result dialog shows the new card number in the format of
        // CommonUtil.getFormattedCardNo.
        assertEquals(CommonUtil.getFormattedCardNo(card), ((TextView) result.findViewById(R.id.mCardNo)).getText().toString());
        result.findViewById(R.id.btnClose).performClick();
        waitFor(() -> a.findViewById(R.id.viewPager).isShown());
        // Closing the result dialog reloads the tabs, and the request moves from pending (tab 0)
        // to approved (tab 2).
        assertFalse(tab(a, 0).contains("Lee Mei Ling"));
        assertTrue(tab(a, 2).contains("Lee Mei Ling"));
    }

    @Test
    public void requestGroupsAttentionPageAndRejection() {
        MainActivity main = login(); // the Home "membership approval" card opens the approved tab
        ActivityController<ApprovalActivity> screen = Robolectric.buildActivity(ApprovalActivity.class,
                new Intent(main, ApprovalActivity.class).putExtra(Summary.class.getName(), true)).setup();
        ApprovalActivity a = screen.get();
        waitFor(() -> a.findViewById(R.id.viewPager).isShown());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        String pending = tab(a, 0);
        // John Smith's request is rejected, so it must appear only under tab 1.
        assertTrue(pending, pending.contains("Lee Mei Ling") && pending.contains("Lim Kok Wai") && !pending.contains("John Smith"));
        assertTrue(tab(a, 1).contains("John Smith"));
        String approved = tab(a, 2);
        assertTrue(approved, approved.contains("Siti Aminah") && approved.contains(CommonUtil.getFormattedCardNo("8888010000000002")));
        View closed = open(a, 2, "Siti Aminah");
        // A request that has already been decided shows only a close button.
        assertTrue(closed.findViewById(R.id.mCloseButtonLayout).isShown());
        closed.findViewById(R.id.btnClose).performClick();
        ShadowLooper.idleMainLooper();

        // A row bound after rows of other statuses shows only its own status's process date and card
        ArrayList<CardRequest> mixed = new ArrayList<>();
        // The first request of the pending, approved, rejected and pending tabs, taken in that
        // order, so one reused row is bound to each status in turn and the last pending bind
        // follows a rejected one.
        for (int i : new int[] {0, 2, 1, 0}) mixed.add(requests(a, i).get(0));
        RecyclerView list = list(a, 0);
        RequestAdapter adapter = new RequestAdapter(mixed, a);
        RequestAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        for (int i = 0; i < 4; i++) {
            adapter.onBindViewHolder(row, i);
            String status = mixed.get(i).getStatus();
            // The process date shows for every status except Pending, and the card number shows
            // only for Approved, so views shown by one bind must be hidden again by the next.
            assertEquals(status, !status.equals("Pending"), row.itemView.findViewById(R.id.mProcessLayout).getVisibility() == View.VISIBLE);
            assertEquals(status, status.equals("Approved"), row.itemView.findViewById(R.id.txtCardNo).getVisibility() == View.VISIBLE);
        }

        View request = open(a, 0, "Lim Kok Wai"); // previous card blocked: attention page first
        String attention = viewText(request);
        assertTrue(attention, attention.contains(a.getString(R.string.Blocked)) && attention.contains("Card reported lost"));
        // While the attention page is shown, the reject button stays hidden until mConfirm moves
        // past it.
        assertFalse(request.findViewById(R.id.btnReject).isShown());
        request.findViewById(R.id.mConfirm).performClick();
        ShadowLooper.idleMainLooper();
        Dialog result = decide(request, R.id.btnReject);
        assertTrue(dialogText().contains(a.getString(R.string.reject_request_msg)));
        // The rejection result hides the request details block, and the server record gets no card
        // number.
        assertFalse(result.findViewById(R.id.mRequestDetails).isShown());
        assertEquals("Rejected", server.request("R0002").get("status"));
        assertFalse(server.request("R0002").containsKey("cardNo"));
        result.findViewById(R.id.btnClose).performClick();
        waitFor(() -> a.findViewById(R.id.viewPager).isShown());
        assertTrue(tab(a, 1).contains("Lim Kok Wai"));

        open(a, 1, "Lim Kok Wai");
        screen.recreate(); // e.g. rotation: the dialog and its pages come back from saved state
        // After the activity is recreated, the dialog is found again by its tag, and it still
        // shows the blocked-card reason.
        View restored = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("authorizeFragment")).requireView();
        assertTrue(viewText(restored).contains("Card reported lost"));
    }

    private static View popup() {
        // Returns the content of the latest popup window, which is where the date filter form
        // opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void dateFilterNarrowsListsAndMobileOpensDialer() {
        ApprovalActivity a = approval(login());
        ViewPager pager = a.findViewById(R.id.viewPager);
        ((ApprovalListFragment) pager.getAdapter().instantiateItem(pager, 0)).onRefresh(); // pull to refresh
        MenuItem calendar = shadowOf(a).getOptionsMenu().findItem(R.id.mCalendar);
        assertFalse(calendar.isVisible()); // no date filter on lists being reloaded
        waitFor(calendar::isVisible);
        shadowOf(a).clickMenuItem(R.id.mCalendar);
        popup().findViewById(R.id.mSubmit).performClick(); // defaults: the newest request's day
        ShadowLooper.idleMainLooper();
        String pending = tab(a, 0);
        // The default range holds only the newest day, so Lim Kok Wai is listed and Lee Mei Ling
        // is left out.
        assertTrue(pending, pending.contains("Lim Kok Wai") && !pending.contains("Lee Mei Ling"));

        shadowOf(a).clickMenuItem(R.id.mCalendar);
        View p = popup();
        p.findViewById(R.id.mStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The library counts months from zero, so 3 is April, and the range set here runs from
        // 2024-04-01 to 2024-04-30.
        a.onDateSet(picker, 2024, 3, 1);
        p.findViewById(R.id.mEndDate).performClick();
        // The same picker serves the end date, and mEndDate decides which field receives this
        // date.
        a.onDateSet(picker, 2024, 3, 30);
        p.findViewById(R.id.mSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tab(a, 0).contains("Lim Kok Wai"));
        assertTrue(tab(a, 1).contains("John Smith"));
        assertTrue(tab(a, 2).contains("Siti Aminah"));

        View request = open(a, 2, "Siti Aminah");
        // Tapping the mobile number starts a dial intent with the stored number in international
        // form.
        request.findViewById(R.id.mMobileNo).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60134567890", dial.getDataString());
    }
}

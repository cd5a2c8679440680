package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import merchantserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MembersTest extends AppTestBase {

    /** Opens update member for a card and waits for lists 26-29 and the member (5) to load. */
    private static ExtendMembershipActivity member(MainActivity main, String card) {
        ScanQRActivity scan = openTile(main, R.string.others, R.string.update_member, ScanQRActivity.class);
        ExtendMembershipActivity m = typeCard(scan, card, ExtendMembershipActivity.class);
        waitFor(() -> m.findViewById(R.id.mSave).hasOnClickListeners());
        return m;
    }

    private static String text(ExtendMembershipActivity m, int id) {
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
        ShadowLooper.idleMainLooper();
        type(m, R.id.mStateText, "Central");
        click(m, R.id.mSave);
        waitFor(m::isFinishing);
        assertEquals(m.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        Store.Card c = server.card(CARD);
        assertEquals("Tan Ah Seng", c.m("name"));
        assertEquals("SGP", c.m("country"));
        assertEquals("Central", c.m("state"));

        ExtendMembershipActivity again = member(main, CARD);
        assertEquals("Tan Ah Seng", text(again, R.id.mUpdateName));
        assertEquals("Central", text(again, R.id.mStateText));
        assertTrue(again.findViewById(R.id.mStateText).isShown());
    }

    /** Opens the approval screen and waits for the country list (29) and the three request lists (23). */
    private static ApprovalActivity approval(MainActivity main) {
        ApprovalActivity a = openTile(main, R.string.others, R.string.Approval, ApprovalActivity.class);
        waitFor(() -> a.findViewById(R.id.viewPager).isShown());
        return a;
    }

    /** Selects a tab (0 pending, 1 rejected, 2 approved) and returns the texts of its list. */
    private static String tab(ApprovalActivity a, int i) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(i).select();
        ShadowLooper.idleMainLooper();
        ViewPager pager = a.findViewById(R.id.viewPager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
        page.findViewById(R.id.request_recycler_view).measure(0, 0);
        return viewText(page);
    }

    /** Taps the request row showing this name and returns the request dialog's view. */
    private static View open(ApprovalActivity a, String name) {
        View v = tile(a, name);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("authorizeFragment")).requireView();
    }

    /** Clicks a button of the request dialog, confirms, and waits for the result dialog (24). */
    private static Dialog decide(View dialog, int button) {
        dialog.findViewById(button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.mStatusChanges) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void approvalIssuesCardAndMovesRequest() {
        ApprovalActivity a = approval(login());
        assertTrue(tab(a, 0).contains("Lee Mei Ling"));
        View request = open(a, "Lee Mei Ling");
        assertTrue(viewText(request), viewText(request).contains("900412105432"));
        Dialog result = decide(request, R.id.btnApprove);
        String card = server.request("R0001").get("cardNo");
        assertEquals("Approved", server.request("R0001").get("status"));
        assertEquals("Lee Mei Ling", server.card(card).m("name"));
        String shown = dialogText();
        assertTrue(shown, shown.contains(a.getString(R.string.approve_request_msg)) && shown.contains("Tan Ah Kow"));
        assertEquals(CommonUtil.getFormattedCardNo(card), ((TextView) result.findViewById(R.id.mCardNo)).getText().toString());
        result.findViewById(R.id.btnClose).performClick();
        waitFor(() -> a.findViewById(R.id.viewPager).isShown());
        assertFalse(tab(a, 0).contains("Lee Mei Ling"));
        assertTrue(tab(a, 2).contains("Lee Mei Ling"));
    }
}

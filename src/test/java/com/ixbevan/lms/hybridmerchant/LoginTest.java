/*
 * Robolectric tests of signing in and of the home screen built after it: field checks and server
 * errors on login, the phone-state permission, reloading tabs and tiles from merchant settings,
 * the account page, the home summary, forced logout on a replaced key, and pressing Back to exit.
 * Most tests change the server fixture's merchant or card records between steps and then wait for
 * home to reflect the change.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.Summary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensHomeWithTiles() {
        MainActivity main = login();
        // The stored profile keeps the terminal ID used to sign in.
        assertEquals(TID, CommonUtil.getMerchantProfile(main).getTID());
        String screen = screenText(main);
        assertTrue(screen, screen.contains(main.getString(R.string.redemption)));
    }

    @Test
    public void loginChecksFieldsAndShowsErrors() {
        // The permission is granted up front, so sign-in is not held up by the permission request
        // checked in the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Starting MainActivity with no saved login forwards to LoginActivity.
        LoginActivity login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        type(login, R.id.mCompanyCode, CCODE);
        // With only the company code filled, both the merchant ID and the device ID fields are
        // flagged.
        click(login, R.id.mSignIn);
        assertEquals(login.getString(R.string.error_invalid_merchantid_length), ((EditText) login.findViewById(R.id.mMerchantID)).getError());
        assertEquals(login.getString(R.string.error_invalid_deviceid_length), ((EditText) login.findViewById(R.id.mDeviceID)).getError());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        type(login, R.id.mMerchantID, MID);
        // T9999 is not a registered terminal, so the server refuses it with a dialog.
        type(login, R.id.mDeviceID, "T9999");
        click(login, R.id.mSignIn);
        waitFor(() -> dialogText().contains("Invalid company code, merchant ID or terminal ID"));

        // With the server stopped, the next attempt fails to connect and the login screen stays
        // open.
        server.stop();
        type(login, R.id.mDeviceID, TID);
        click(login, R.id.mSignIn);
        waitFor(() -> dialogText().contains(login.getString(R.string.failed_to_connect)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusedPhonePermissionIsNotAskedAgainOnceTheUserSaysNever() {
        LoginActivity login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Request code 1 is the phone-state request made when the login screen opens.
        assertEquals(1, asked.requestCode);
        // A denial with no rationale to show is how the system reports that the user chose never
        // to be asked again.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        login.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The same request object is still the latest one, so no new request was made.
        assertSame(asked, shadowOf(login).getLastRequestedPermission());
    }

    @Test
    public void pullToRefreshAppliesClientTypeAndFunctions() throws Exception {
        MainActivity main = login();
        // By default, home has three tabs and four tiles in the function list.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.mFunctionList)).getAdapter().getItemCount());
        Map<String, String> merchant = server.merchant(CCODE, MID);
        merchant.put("clientType", "1");
        // Fifteen on/off flags with one cleared, which removes one tile.
        merchant.put("functions", "111111011111111");
        merchant.put("outlet", "Demo Kiosk");
        // The pull-to-refresh listener is a private field, read by reflection and called as a
        // swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.mSwipeContainer))).onRefresh();
        // The new outlet name appearing shows that the reload has finished.
        waitFor(() -> screenText(main).contains("Demo Kiosk"));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Client type 1 leaves two tabs, with Point first.
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.point), tabs.getTabAt(0).getText());
        // Reward, Redemption and Void; the voucher tile is gone.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.mFunctionList)).getAdapter().getItemCount());
    }

    @Test
    public void homeSummaryRefreshesAndShowsOffline() {
        MainActivity main = login();
        String members = main.getString(R.string.total_registered_members);
        // The label and the count sit on separate lines; naming the member of card 0003 raises the
        // count from 4 to 5.
        waitFor(() -> screenText(main).contains(members + "\n4\n"));
        server.card("8888010000000003").member.put("name", "New Member");
        click(main, R.id.mUpdateSummary);
        waitFor(() -> screenText(main).contains(members + "\n5\n"));

        // While the server is stopped, the summary area shows the connection error instead of
        // figures.
        server.stop();
        click(main, R.id.mUpdateSummary);
        TextView message = main.findViewById(R.id.mNoHomeSummary);
        waitFor(message::isShown);
        assertEquals(main.getString(R.string.failed_to_connect), message.getText().toString());
    }

    @Test
    public void accountPageShowsMerchantLimitsAndFunctions() {
        // With one function flag cleared, the account page lists Settlement as unavailable.
        server.merchant(CCODE, MID).put("functions", "111110111111111");
        MainActivity main = login();
        main.findViewById(R.id.account).performClick();
        // viewPager is static on MainActivity; page 1 is the account page.
        waitFor(() -> MainActivity.viewPager.getCurrentItem() == 1);
        String screen = screenText(main);
        // Card ranges are shown masked after their prefixes, and the reward limits as a range.
        for (String text : new String[]{"Company code\nDEMO\nMerchant ID\nM0001\nTerminal ID\nT0001", "1 Jalan Demo",
                "8888-01xx-xxxx-xxxx\n8888-02xx-xxxx-xxxx", "Reward amount\n1.00 - 5000.00", "Unavailable functions\nSettlement",
                "Version 4.0.3"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
    }

    @Test
    public void huaweiUpdateCheckLeavesHomeInPlace() {
        // With the manufacturer reported as HUAWEI, a dialog is created but is not showing once
        // login returns, and home stays open.
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity main = login();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void staleKeyForcesLogout() {
        MainActivity main = login();
        // Waits for the first summary fetch to finish, so the click below starts a new fetch that
        // uses the replaced key.
        waitFor(() -> !MainActivity.isFetchingSummary);
        // Another login of the same terminal replaces the merchant key.
        server.register(CCODE, MID, TID, CommonUtil.getMerchantProfile(main).getIMEI());
        click(main, R.id.mUpdateSummary);
        // The fetch with the old key sends the app back to login, clears the stored company code
        // and deletes the cached summaries.
        next(main, LoginActivity.class);
        assertEquals("", CommonUtil.getMerchantProfile(main).getCCode());
        assertEquals(0, Summary.count(Summary.class));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = login();
        // The first press only shows the exit hint.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        // After 2.1 seconds the two-second window has passed, so the next press again only shows
        // the hint, and only the press after it, within the window, closes home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

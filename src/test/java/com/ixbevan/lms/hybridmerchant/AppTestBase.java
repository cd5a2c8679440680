package com.ixbevan.lms.hybridmerchant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import merchantserver.MerchantServer;

/** Starts the backend replacement on loopback for each test and drives the app's screens. */
public abstract class AppTestBase {
    protected static final String CCODE = "DEMO", MID = "M0001", TID = "T0001";
    protected static final String CARD = "8888010000000001";
    protected MerchantServer server;

    @Before
    public void startServer() throws Exception {
        server = MerchantServer.start(0);
        System.setProperty("merchant.api.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (the AsyncTask replies on a real thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types into the EditText with the given id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start the given screen (skipping other intents) and brings it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && type.getName().equals(intent[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Signs the seeded terminal in through the login screen and waits for the home tiles. */
    protected MainActivity login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = next(launcher, LoginActivity.class);
        type(login, R.id.mCompanyCode, CCODE);
        type(login, R.id.mMerchantID, MID);
        type(login, R.id.mDeviceID, TID);
        click(login, R.id.mSignIn);
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> tile(main, main.getString(R.string.reward)) != null);
        return main;
    }

    /** The shown text view with the given label (e.g. a home tile), or null while it is not shown. */
    protected static View tile(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).measure(0, 0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the home tab with the given label and taps a tile on its page; card functions open ScanQRActivity. */
    protected static <T extends Activity> T openTile(MainActivity main, int tab, int label, Class<T> type) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(tab).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(R.id.mViewPager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        View tile = find(page, main.getString(label));
        assertNotNull(main.getString(label), tile);
        ((View) tile.getParent()).performClick();
        return next(main, type);
    }

    /** Types a card number into ScanQRActivity and opens the function's screen. */
    protected static <T extends Activity> T typeCard(Activity scan, String card, Class<T> type) {
        type(scan, R.id.mCardNo, card);
        click(scan, R.id.mNext);
        return next(scan, type);
    }

    /** Hands a scanned QR text to ScanQRActivity as ScanActivity does and opens the function's screen. */
    protected static <T extends Activity> T scanCard(Activity scan, String qr, Class<T> type) {
        scan.sendBroadcast(new Intent(scan.getString(R.string.scan_result)).putExtra(scan.getString(R.string.d_card_no), qr));
        ShadowLooper.idleMainLooper();
        return next(scan, type);
    }

    /** The latest dialog's text (an alert's message, or every text it shows). */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        StringBuilder sb = new StringBuilder();
        if (dialog instanceof AlertDialog) {
            sb.append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
        }
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Every text the activity shows, one a line. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Every text the view shows, one a line. */
    protected static String viewText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

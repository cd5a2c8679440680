/*
 * Launches MainActivity, follows it to LoginActivity, and with the login property fills the three
 * login fields and waits for the Home summary. Once layout has settled it walks the view tree for
 * shown texts and draws the decor view into a bitmap saved as PNG. It uses the base class's
 * server, waitFor, next, type and click.
 */
package com.ixbevan.lms.hybridmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric against the backend replacement on loopback, prints the visible
 * texts of the first screen and writes target/screenshot.png. With -Dlogin=CCODE,MID,TID it signs in
 * and shows the home screen. Run by name: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Empty when the property is absent, which leaves the run on the login screen.
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            // a taller display, so that the home screen's tiles below the summary are in the picture
            RuntimeEnvironment.setQualifiers("w360dp-h960dp-xhdpi");
        }
        // Granted before launch, just as AppTestBase.login does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity screen = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        if (!login.isEmpty()) {
            // Expects exactly CCODE,MID,TID; fewer than three comma parts throws
            // ArrayIndexOutOfBoundsException.
            String[] f = login.split(",");
            type(screen, R.id.mCompanyCode, f[0]);
            type(screen, R.id.mMerchantID, f[1]);
            type(screen, R.id.mDeviceID, f[2]);
            click(screen, R.id.mSignIn);
            screen = next(screen, MainActivity.class);
            // Waits for the summary fetch to end so the picture shows its result, not a loading
            // state.
            waitFor(() -> !MainActivity.isFetchingSummary);
        }
        View root = screen.getWindow().getDecorView();
        // A width above zero means layout has run, so the bitmap below gets a real size.
        waitFor(() -> root.getWidth() > 0);
        Thread.sleep(500);
        // Idles the main looper once more so that work posted during the pause is drawn.
        waitFor(() -> true);
        StringBuilder texts = new StringBuilder();
        visibleTexts(root, texts);
        // Sized to the decor view, so the PNG covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend replacement: " + server.url() + "\nScreen: " + screen.getClass().getSimpleName()
                + "\n" + texts + "Screenshot: " + png.getAbsolutePath());
    }

    private static void visibleTexts(View view, StringBuilder sb) {
        // Skips views that are hidden or have no on-screen area, together with their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            // an empty field shows its hint
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                sb.append("  ").append(shown).append('\n');
            }
        }
        // Recurses in child order, so texts are listed top to bottom as the layout nests them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

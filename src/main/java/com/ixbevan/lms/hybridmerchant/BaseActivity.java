/*
 * Gives every subclass screen a shared setup and a set of helpers it can call from any of its
 * methods. The Up arrow is turned on in onCreate and routed to onBackPressed, so subclasses must
 * call super.onCreate to get it. The three alert builders share one style and one OK button, and
 * the error alert simply reuses the titled one. The filter field is meant to be attached to text
 * fields. getReceipt draws a view into a bitmap, writes it as a PNG and reports the result with a
 * toast or an alert.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Common screen helpers: Up arrow, keyboard, alerts, the delimiter input filter and receipt capture. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Any typed or pasted character that appears in this string is dropped by the filter below.
     */
    private static final String DELIMITERS = "`|^%#;";

    /**
     * Filters only the inserted range source[start, end). For example, typing "a|b" keeps "ab";
     * the length is 2, not 3, so "ab" replaces the insertion.
     */
    protected InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (DELIMITERS.indexOf(source.charAt(i)) < 0)
                    kept.append(source.charAt(i));
            }
            // Returning null tells the framework to accept the original text unchanged, which
            // keeps its spans. A returned StringBuilder carries no spans.
            return kept.length() == end - start ? null : kept;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is null when the theme has no action bar, so the arrow is only
        // enabled when a bar exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back button here, rather than opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing here; subclasses override it to act on the bundle they receive.
     */
    public void processWSData(Bundle data) {
    }

    /**
     * Undoes the Up arrow that onCreate turned on. actionBar must not be null.
     */
    public void hideActionBarBack(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    public int getStatusBarHeight() {
        // Looks up the platform's own dimension by name and gives 0 when the device does not
        // define it.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view is used instead, so hideSoftInputFromWindow still
        // gets a window token.
        hideKeyboardFrom(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public void showKeyboard() {
        View view = getCurrentFocus();
        if (view != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        // Changes the window's soft input state rule rather than asking InputMethodManager to hide
        // the keyboard now.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideKeyboardFrom(Context context, View view) {
        ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void displayTitleAlertDialog(String message, String title) {
        // Cannot be cancelled, so only OK closes it; the null listener just dismisses the dialog.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(R.string.ok, null).show();
    }

    public void displayTitleAlertFinishDialog(String message, String title) {
        // OK also finishes the activity, so the screen closes once the message is acknowledged.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> finish()).show();
    }

    public void displayMessageAlertDialog(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(message)
                .setCancelable(false).setPositiveButton(R.string.ok, null).show();
    }

    public void displayErrorAlertDialog(String message) {
        // Same dialog as displayTitleAlertDialog, with the error string from resources as its
        // title.
        displayTitleAlertDialog(message, getString(R.string.err));
    }

    /**
     * width and height set the bitmap size in pixels. Only the ScrollView's first child is drawn,
     * including any part scrolled out of view, and anything beyond height is clipped.
     */
    public void getReceipt(ScrollView v, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent and PNG keeps alpha, so a white fill gives the
        // image an opaque background.
        canvas.drawColor(Color.WHITE);
        v.getChildAt(0).draw(canvas);
        File dir = new File(CommonUtil.getPathToSave(this));
        // If the directory cannot be made, opening the stream below throws IOException and the
        // catch shows the alert.
        dir.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        File file = new File(dir, "receipt_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, getString(R.string.receipt_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On failure the exception is logged and the user sees only the generic message.
            Log.e("Receipt", "Save failed", e);
            displayMessageAlertDialog(getString(R.string.something_went_wrong));
        }
    }
}

/*
 * Scans a single QR code with a DecoratedBarcodeView, broadcasts its text under the scan_result
 * action, then closes. decodeSingle arms one decode at a time, so scanning is re-armed on resume,
 * on return from request 111, and when either error dialog closes. A code that is not QR, and a QR
 * code with empty text, each show an error dialog instead. Pressing back sends the same broadcast
 * with no card number.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class ScanActivity extends BaseActivity {

    /**
     * Armed in onCreate and again in onResume; pause and resume follow the activity's lifecycle.
     */
    private DecoratedBarcodeView barcodeView;
    private String cardNo;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        // Only one result is delivered per call, so each path that continues scanning calls this
        // again.
        barcodeView.decodeSingle(callback);

        // The viewfinder is hidden, leaving only the camera preview and the status text.
        barcodeView.getViewFinder().setVisibility(View.GONE);
        barcodeView.setStatusText(getString(R.string.scan_qr_code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 111, whatever the result code, re-arms the single decode.
        if (requestCode == 111) {
            barcodeView.decodeSingle(callback);
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {

            // The format is compared by its enum name. Non-QR codes go to alertNotQR, and QR codes
            // with empty text go to alertInvalidQR.
            if (result.getBarcodeFormat().toString().equalsIgnoreCase("QR_CODE")) {
                if (result.getText().toString().length() > 0) {
                    // The card number is broadcast after a 15 ms delay, and the activity then
                    // finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cardNo = result.getText().toString();

                            // Both the action and the extra key are string resources, so a
                            // receiver must use the same resource values.
                            Intent intent = new Intent(getString(R.string.scan_result));
                            intent.putExtra(getString(R.string.d_card_no), cardNo);
                            sendBroadcast(intent);
                            finish();
                        }
                    }, 15);
                } else {
                    alertInvalidQR();
                }
            } else {
                alertNotQR();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Tapping OK, or releasing the back key, closes this dialog and re-arms scanning.
     */
    public void alertNotQR() {
        TextView msgView = new TextView(this);
        msgView.setText("The QR code is not in the correct format.");
        msgView.setGravity(Gravity.CENTER_HORIZONTAL);
        msgView.setPadding(20, 20, 20, 20);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setView(msgView)
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        barcodeView.decodeSingle(callback);
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
                // Only the back key's key-up that is not cancelled is consumed. Any other key
                // returns false.
                if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        arg0.cancel();
                        barcodeView.decodeSingle(callback);
                        return true;
                    }
                }
                return false;
            }
        });

        //create alert dialog
        alertDialog = alertDialogBuilder.create();

        // Kept so that alertInvalidQR can see whether a dialog is already showing.
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pressing back broadcasts scan_result with no card number extra.
        sendBroadcast(new Intent(getString(R.string.scan_result)));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera restarts here and a single decode is armed again; onPause pauses the view.
        barcodeView.resume();
        barcodeView.decodeSingle(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first. The activity's default handling runs only if the
        // view does not consume it.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void alertInvalidQR() {
        // While a dialog is already up, this only logs and does not open a second one.
        if (alertDialog != null && alertDialog.isShowing()) {
            Log.i("Already display dialog", "not Showing");
        } else {
            TextView msgView = new TextView(this);
            msgView.setText("Unable to read QR code. Please try again.");
            msgView.setGravity(Gravity.CENTER_HORIZONTAL);
            msgView.setPadding(20, 20, 20, 20);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Error");

            alertDialogBuilder.setView(msgView)
                    .setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                            dialog.dismiss();
                            barcodeView.decodeSingle(callback);
                        }
                    });

            alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
                    // Releasing the back key closes the dialog, re-arms scanning and consumes the
                    // event.
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        arg0.cancel();
                        arg0.dismiss();
                        barcodeView.decodeSingle(callback);
                        return true;
                    }
                    // Any other key, including the back key's key-down, also closes the dialog and
                    // re-arms scanning.
                    arg0.cancel();
                    arg0.dismiss();
                    barcodeView.decodeSingle(callback);
                    return false;
                }
            });

            //create alert dialog
            alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }
}

/*
 * Builds a QR code bitmap for a string off the UI thread and shows it in an ImageView.
 * onPreExecute shows the progress bar, doInBackground calls QRCodeEncoder with the first argument,
 * and onPostExecute sets the result and hides the bar.
 */
package com.ixbevan.lms.hybridmerchant.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.zxing.WriterException;

public class QRCodeLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView bmImage;
    private Activity activity;
    private ProgressBar progressBar;

    public QRCodeLoaderTask(ImageView bmImage, Activity activity, ProgressBar progressBar) {
        this.bmImage = bmImage;
        this.activity = activity;
        this.progressBar = progressBar;
    }

    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected Bitmap doInBackground(String... urls) {
        // Only the first argument is encoded; calling execute with no arguments throws here.
        String Value = urls[0];
        Bitmap bitmap = null;
        try {
            bitmap = QRCodeEncoder.TextToImageEncode(Value, activity);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // A null result, from a rejected input or a writer failure, clears the image.
        bmImage.setImageBitmap(result);
        progressBar.setVisibility(View.GONE);
    }
}

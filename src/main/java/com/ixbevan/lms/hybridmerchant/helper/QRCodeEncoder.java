/*
 * Draws text as a square QR code bitmap whose side is the screen width in pixels, using a dark and
 * a light color from resources. TextToImageEncode stores the Activity in a static field,
 * getWidthAndHeight reads it to set the width, and the encoded matrix is then copied into a pixel
 * array row by row. The Activity is only needed up to the color lookup and is cleared before any
 * pixels are written.
 */
package com.ixbevan.lms.hybridmerchant.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ixbevan.lms.hybridmerchant.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRCodeEncoder {
    private static Activity activity;

    /**
     * Set by getWidthAndHeight and used both as the requested side length and as the row stride in
     * setPixels.
     */
    private static int QRcodeWidth;

    /**
     * Returns null when the encoder rejects the input with IllegalArgumentException, while
     * WriterException reaches the caller. The Activity and width are kept in static fields shared
     * by all calls; the Activity is released before returning.
     */
    public static Bitmap TextToImageEncode(String Value, Activity activity) throws WriterException {
        QRCodeEncoder.activity = activity;
        BitMatrix bitMatrix;
        // Has to run after the Activity is stored, because getWidthAndHeight reads the static
        // field.
        getWidthAndHeight();

        try {
            // DATA_MATRIX.QR_CODE reaches the static enum constant through another constant, so
            // the format used is QR_CODE. No encoding hints are passed.
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {
            QRCodeEncoder.activity = null;
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        // Both colors are read here because the Activity is cleared on the next line.
        int dark_color = activity.getResources().getColor(R.color.cs_black_primary_text);
        int light_color = activity.getResources().getColor(R.color.cs_white);
        QRCodeEncoder.activity = null;

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Pixels are stored row-major: with width 1080, the cell at x 5, y 2 goes to index
                // 2 × 1080 + 5 = 2165.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        dark_color : light_color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        // The stride passed is QRcodeWidth, which matches the row-major layout of pixels when the
        // matrix width equals the requested width.
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Only the width is read, and the code is encoded as a square, so height and width are equal.
     */
    private static void getWidthAndHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();

        display.getMetrics(dm);
        int phoneWidth = dm.widthPixels;

        QRcodeWidth = phoneWidth;
    }


}

package com.dordaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

/**
 * Draws an EAN-13 barcode. The bars (guards, left-hand L/G parity set by the first digit, R codes
 * on the right) come from zxing's EAN13Writer, which adds the check digit to 12 digits and rejects
 * 13 digits whose check digit is wrong.
 */
public class EAN13 {

    private String mData;

    /**
     * The bars need no resources; the context is taken for the callers' convenience only.
     */
    public EAN13(Context context) {
    }

    public void setData(String data) {
        mData = data != null ? data.trim() : null;
    }

    /**
     * Black bars on white, at least width x height (zxing widens the image when width is below 113
     * modules, quiet zones included). Returns null when the data is not 12 or 13 digits or fails
     * its check digit.
     */
    public Bitmap getBitmap(int width, int height) {
        if (mData == null || !mData.matches("\\d{12,13}")) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new EAN13Writer().encode(mData, BarcodeFormat.EAN_13, width, height);
        } catch (IllegalArgumentException | WriterException e) {
            return null;
        }

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}

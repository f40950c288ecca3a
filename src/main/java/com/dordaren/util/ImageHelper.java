package com.dordaren.util;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;

public class ImageHelper {

    /**
     * Scale the image so that it fits in a square of maxImageSize, keeping its ratio.
     * Returns null if there is not enough memory.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // The smaller ratio bounds both sides: a 400x200 image with a size of 100 gives a ratio of
        // 0.25 and a 100x50 result. Images smaller than maxImageSize are scaled up.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = null;

        // OutOfMemory resizing image
        try {
            newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        }catch(OutOfMemoryError e) {
            // The error is logged and not rethrown, so callers must handle a null return.
            Crashlytics.logException(e);
        }

        return newBitmap;
    }
}

// Stand-in for zxing-orient (me.sudar.zxingorient.ZxingOrient): the library is not served on this
// registry, and its scanner is the device camera, which does not exist here. initiateScan starts
// a scan intent for result (ZXing's SCAN action and extras); the scanner's answer comes back
// through onActivityResult, where parseActivityResult reads its extras.
package me.sudar.zxingorient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class ZxingOrient {
    public static final int REQUEST_CODE = 0x0000c0de;

    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_SCAN_FORMATS = "SCAN_FORMATS";
    public static final String EXTRA_TOOLBAR_COLOR = "TOOLBAR_COLOR";
    public static final String EXTRA_INFO_BOX_COLOR = "INFO_BOX_COLOR";
    public static final String EXTRA_SHOW_INFO_BOX = "SHOW_INFO_BOX";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    private static final String TAG = "ZxingOrient";

    private final Activity activity;
    private String toolbarColor;
    private String infoBoxColor;
    private boolean showInfoBox = true;

    public ZxingOrient(Activity activity) {
        this.activity = activity;
    }

    public ZxingOrient setToolbarColor(String color) {
        toolbarColor = color;
        return this;
    }

    public ZxingOrient setInfoBoxColor(String color) {
        infoBoxColor = color;
        return this;
    }

    public ZxingOrient showInfoBox(boolean show) {
        showInfoBox = show;
        return this;
    }

    public void initiateScan(String... desiredBarcodeFormats) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (desiredBarcodeFormats.length > 0) {
            intent.putExtra(EXTRA_SCAN_FORMATS, TextUtils.join(",", desiredBarcodeFormats));
        }
        intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
        intent.putExtra(EXTRA_INFO_BOX_COLOR, infoBoxColor);
        intent.putExtra(EXTRA_SHOW_INFO_BOX, showInfoBox);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No barcode scanner on this device", e);
        }
    }

    /**
     * Returns null for results of other requests; for the scan request, a result whose contents
     * are the scanned code, or null when the scan was cancelled or gave nothing.
     */
    public static ZxingOrientResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ZxingOrientResult(intent.getStringExtra(EXTRA_SCAN_RESULT));
        }
        return new ZxingOrientResult(null);
    }
}

// Stand-in for Fabric (io.fabric.sdk.android.Fabric): Fabric is not served on this registry.
// with() starts once and logs the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            for (Kit kit : kits) {
                Log.i(TAG, "Started kit " + kit.getIdentifier() + " for " + context.getPackageName());
            }
        }
        return singleton;
    }
}

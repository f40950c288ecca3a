// Stand-in for Fabric's Kit type (io.fabric.sdk.android.Kit): Fabric is not served on this
// registry. A kit is what Fabric.with starts; here it only has a name for the log.
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}

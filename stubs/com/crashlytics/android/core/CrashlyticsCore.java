// Stand-in for Crashlytics' core kit (com.crashlytics.android.core.CrashlyticsCore): Fabric /
// Crashlytics is not served on this registry. It only carries the Builder the app calls.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}

// Stand-in for Fabric (not served): starts the given kits on this device, once per process, with
// no network.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private static boolean started;

    public static void with(Context context, Crashlytics... kits) {
        if (started) {
            return;
        }
        started = true;
        for (Crashlytics kit : kits) {
            kit.start();
        }
    }
}

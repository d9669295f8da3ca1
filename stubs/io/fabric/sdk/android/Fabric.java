/*
 * Stand-in for Fabric, which starts crash-reporting kits. A crash-reporting service is not rebuilt
 * here: it only logs that it was set up, and records and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting stand-in set up with " + kits.length + " kit(s)");
    }
}

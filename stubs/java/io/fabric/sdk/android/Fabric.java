// Stand-in for Fabric crash reporting (no crash service exists here).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Starts no kits; the real with initializes each one.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}

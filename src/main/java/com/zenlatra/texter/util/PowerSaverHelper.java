/*
 * Reports whether a package is exempt from the battery optimizations of Android 6 and higher. It
 * returns a three-way result, so callers can tell "not exempt" apart from "could not ask".
 */
package com.zenlatra.texter.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Tells whether the app is exempt from the battery optimizations of Android 6 and higher.
 */
public abstract class PowerSaverHelper {

    public enum WhiteListedInBatteryOptimizations {
        WHITE_LISTED,
        NOT_WHITE_LISTED,
        ERROR_GETTING_STATE
    }

    /**
     * Before Android 6 there are no battery optimizations, so every app counts as white listed.
     */
    public static WhiteListedInBatteryOptimizations getIfAppIsWhiteListedFromBatteryOptimizations(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return WhiteListedInBatteryOptimizations.WHITE_LISTED;
        }

        // A missing PowerManager service gives ERROR_GETTING_STATE instead of a guess either way.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return WhiteListedInBatteryOptimizations.ERROR_GETTING_STATE;
        }

        return powerManager.isIgnoringBatteryOptimizations(packageName)
                ? WhiteListedInBatteryOptimizations.WHITE_LISTED
                : WhiteListedInBatteryOptimizations.NOT_WHITE_LISTED;
    }
}

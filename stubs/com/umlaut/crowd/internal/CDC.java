// Stand-in for the insight Core SDK (com.umlaut.crowd): device state queries.
package com.umlaut.crowd.internal;

import android.content.Context;
import android.os.PowerManager;

import com.umlaut.crowd.enums.ThreeState;

public class CDC {

    /** Whether the device is in power save mode; Unknown without a PowerManager. */
    public static ThreeState getPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return ThreeState.Unknown;
        }
        return powerManager.isPowerSaveMode() ? ThreeState.Enabled : ThreeState.Disabled;
    }
}

package com.pollfish.util;

import android.app.Activity;
import android.os.Build;

public class DeviceInfo {

    /** Whether the device runs Lollipop (API 21) or higher. */
    public static boolean isLollipopOrHigher(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}

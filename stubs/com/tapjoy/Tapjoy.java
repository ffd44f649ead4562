package com.tapjoy;

import android.content.Context;

/**
 * Plain stand-in for an ad network, which is not rebuilt: once connected, every placement has its
 * content ready as soon as it is requested (see TJPlacement).
 */
public class Tapjoy {

    static Context context;

    public static void connect(Context appContext, String sdkKey) {
        context = appContext;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}

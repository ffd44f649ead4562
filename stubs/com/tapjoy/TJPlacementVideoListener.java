package com.tapjoy;

/** Plain stand-in for the ad network's video callbacks (see Tapjoy). */
public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}

package com.tapjoy;

/** Plain stand-in for the ad network's placement callbacks (see Tapjoy). */
public interface TJPlacementListener {
    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);
}

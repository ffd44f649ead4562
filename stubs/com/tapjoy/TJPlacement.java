package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Plain stand-in for an ad placement (see Tapjoy): requesting content makes it ready when the SDK
 * is connected, and showing it puts a toast on the screen and plays it to its end at once. The
 * callbacks are posted to the main looper.
 */
public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        if (Tapjoy.context == null) return;
        contentReady = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        Toast.makeText(Tapjoy.context, "Ad: " + name, Toast.LENGTH_SHORT).show();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                    videoListener.onVideoComplete(TJPlacement.this);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

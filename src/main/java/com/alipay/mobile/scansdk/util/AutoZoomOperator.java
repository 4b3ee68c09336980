/*
 * A single Runnable, reposted on a main-thread Handler, carries the whole zoom. Each run moves
 * zoom one STEP, reports it, counts down remaining and reposts itself. startZoom resets the state
 * and posts the first run at once, and release or a new startZoom removes any pending run. The
 * callback is always called on the main thread.
 */
package com.alipay.mobile.scansdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Zooms the camera smoothly: from a start zoom it sends a step every 20 ms, 10 steps of 2 in the
 * given direction (positive zooms in, otherwise out, never below 0), to its ZoomCallback.
 */
public class AutoZoomOperator {

    public interface ZoomCallback {
        void setZoom(int zoom);
    }

    private static final int STEP = 2;
    private static final int STEPS = 10;
    private static final long INTERVAL_MS = 20;

    private final ZoomCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int zoom;
    private int direction;
    private int remaining;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // From 10 zooming out, the callback gets 8, 6, 4, 2, 0 and the chain stops at 0 after
            // five steps. From 10 zooming in, it gets 12 up to 30 over ten steps.
            zoom = Math.max(0, zoom + direction * STEP);
            callback.setZoom(zoom);
            remaining--;
            if (remaining > 0 && zoom > 0) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AutoZoomOperator(ZoomCallback callback) {
        this.callback = callback;
    }

    /**
     * A zoom still running is replaced by this one.
     */
    public void startZoom(int direction, int fromZoom) {
        handler.removeCallbacks(step);
        // Any value above 0 zooms in; 0 and below zoom out.
        this.direction = direction > 0 ? 1 : -1;
        this.zoom = fromZoom;
        this.remaining = STEPS;
        handler.post(step);
    }

    public void release() {
        handler.removeCallbacks(step);
    }
}

package com.mpaas.mriver.api.debug;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the mini-app runtime's debug entry, which is not part of this build. It
 * keeps the URI and payload it is handed, so one can see what a debug scan passed on.
 */
public class MriverDebug {

    private static final String TAG = "MriverDebug";

    private static Uri uri;

    private static Bundle payload;

    public static void debugAppByUri(Activity activity, Uri debugUri, Bundle debugPayload) {
        Log.d(TAG, "debugAppByUri: " + debugUri + ", payload: " + debugPayload);
        uri = debugUri;
        payload = debugPayload;
    }

    public static Uri getUri() {
        return uri;
    }

    public static Bundle getPayload() {
        return payload;
    }
}

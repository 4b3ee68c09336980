/*
 * Drives a whole scan the way a host app would. It reads the system properties, starts a scan
 * through one of three entry points, lets ScanDevice open the scan screen, and then feeds that
 * screen preview frames, an album picture or a refused permission. Results come back through the
 * callback-mode lambda, the full-screen Callback or the debug entry, and every outcome is printed
 * with a ScanExample prefix. The field expected is set before the scan starts and counted down by
 * Callback, which restarts the scanner until every expected result has come. The test asserts
 * nothing; its output is the printed lines.
 */
package com.alipay.android.phone.scancode.export.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.mobile.scansdk.ui2.MultiCodeBreatheItem;
import com.alipay.mobile.scansdk.ui2.NMultiCodesGuideView;
import com.mpaas.mriver.api.debug.MriverDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A host app scanning through MPScan, with Robolectric's camera as the device. Run with
 * mvn -B test -Dtest=ScanExample and -Dmode=fullscreen|callback|debug (default fullscreen),
 * -Dtexts=a,b (one preview frame with a QR code per text), -Dmulti=true (all codes in one frame),
 * -Dgrant=false (the camera permission is refused), -Dpicture=path (picked in the album).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    /**
     * How many results full-screen mode still waits for. scan() sets it and Callback decrements
     * it.
     */
    private int expected;

    private void print(String line) {
        System.out.println("ScanExample: " + line);
    }

    @Test
    public void scan() throws Exception {
        String mode = System.getProperty("mode", "fullscreen");
        String picture = System.getProperty("picture");
        // Default texts: none when a picture is given, the debug-scheme uri in debug mode, and
        // hello otherwise.
        String texts = System.getProperty("texts", picture != null ? "" : mode.equals("debug") ? "debug://app?appId=2021" : "hello");
        // An empty string split on commas gives one empty element, so an empty value is mapped to
        // no codes. split also drops trailing empties, so "a,b," gives two codes.
        String[] codes = texts.isEmpty() ? new String[0] : texts.split(",");
        // Boolean.getBoolean is true only when the property equals true, ignoring case.
        boolean multi = Boolean.getBoolean("multi");
        // Any value other than exactly false, including no value, grants the permission.
        boolean grant = !"false".equals(System.getProperty("grant"));
        // Counts one result per code, at most one for a multi frame, plus one for the picture.
        // -Dtexts=a,b -Dpicture=p gives 3; adding -Dmulti=true gives 2.
        expected = (multi ? Math.min(1, codes.length) : codes.length) + (picture != null ? 1 : 0);

        ScanDevice.addBackCamera();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // A plain Activity is the host, and ScanDevice.launch reads back the intent it starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle payload = new Bundle();
        // Only the debug entry receives this payload; debug mode later prints what MriverDebug
        // holds.
        payload.putString("from", "ScanExample");
        if (mode.equals("callback")) {
            MPScan.startMPaasScanActivity(host, new ScanRequest(), (success, data) ->
                    print("onScanResult(" + success + ", " + (data == null ? null : data.getDataString()) + ")"));
        } else if (mode.equals("debug")) {
            TinyAppDebug.scan(host, payload);
        } else {
            MPScan.startMPaasScanFullScreenActivity(host, new ScanRequest(), new Callback());
        }
        // Each entry point only records an intent on the host, so the scan screen exists only
        // after this call.
        FragmentActivity screen = ScanDevice.launch(host);

        if (!grant) {
            print("the user refuses the camera permission");
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // -1 is PackageManager.PERMISSION_DENIED; it answers the last permission request the
            // screen made.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        } else {
            // The preview starts before a code comes into view.
            ScanDevice.frame(screen, 200);
            // All codes go in one frame, and the first guide item is tapped only while the guide
            // is visible.
            if (multi && codes.length > 0) {
                ScanDevice.frame(screen, 200, codes);
                // find returns null if the screen has no guide view, so such a screen throws here.
                NMultiCodesGuideView guide = ScanDevice.find(screen.getWindow().getDecorView(), NMultiCodesGuideView.class);
                if (guide.getVisibility() == View.VISIBLE) {
                    print("the guide shows the codes; the user taps the first");
                    ScanDevice.find(guide, MultiCodeBreatheItem.class).performClick();
                }
            } else {
                // Sends one frame per code and stops once the screen is finishing, for example
                // after a callback that does not restart.
                for (int i = 0; i < codes.length && !screen.isFinishing(); i++) {
                    ScanDevice.frame(screen, 200, codes[i]);
                }
            }
            // The album step is skipped when a code result has already closed the screen.
            if (picture != null && !screen.isFinishing()) {
                print("album picked: " + picture);
                screen.findViewById(R.id.title_bar_album).performClick();
                // The album button starts an activity for result, and its intent is answered with
                // RESULT_OK and the picture's file uri.
                Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
                shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture).getAbsoluteFile())));
                // Waits by polling: up to 600 rounds of 50 ms, about 30 s, idling the looper each
                // round, until the screen finishes.
                for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
                    Thread.sleep(50);
                    ScanDevice.idle();
                }
            }
        }
        // Only the latest toast is printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (mode.equals("debug")) {
            print("debug entry received uri=" + MriverDebug.getUri() + ", payload=" + MriverDebug.getPayload());
        }
        print("screen closed: " + screen.isFinishing());
    }

    /** Prints what it gets; restarts the scan until every expected result has come. */
    private class Callback extends MPScanCallbackAdapter {

        /**
         * Returns false after restarting, so the screen stays for the next result, and true once
         * the count reaches zero. With expected 2, the first call restarts and the second returns
         * true. Any call past that drops the count below zero and also returns true.
         */
        private boolean next(MPScanStarter starter) {
            if (--expected > 0) {
                print("starter.restart()");
                starter.restart();
                return false;
            }
            return true;
        }

        @Override
        public boolean onScanFinish(Context context, MPScanResult result, MPScanStarter starter) {
            print("onScanFinish(" + result.getText() + ", " + result.getMPRecognizeType() + ")");
            return next(starter);
        }

        @Override
        public boolean onScanError(Context context, MPScanError error) {
            print("onScanError(" + error.getType() + ", " + error.getMsg() + ")");
            // Leaves the handling and the return value to the adapter's default.
            return super.onScanError(context, error);
        }

        @Override
        public boolean onScanCancel(Context context) {
            print("onScanCancel()");
            // Ends the scan without touching expected.
            return true;
        }
    }
}

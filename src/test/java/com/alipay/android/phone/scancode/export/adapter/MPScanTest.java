/*
 * Runs whole scan flows end to end under Robolectric. A host activity starts the scan screen, the
 * ScanDevice helpers launch it and feed it camera frames, and the test collects whatever reaches
 * the host's callbacks in got. Each test starts from setUp's back camera, granted camera
 * permission and fresh host, then drives one path: a camera code, a restart, several codes, focus,
 * album pictures, torch, back, refused permission and the debug entry. Results are recorded as
 * text plus recognize type, and the order of entries in got is part of every assertion.
 */
package com.alipay.android.phone.scancode.export.adapter;

import static com.alipay.android.phone.scancode.export.adapter.ScanDevice.find;
import static com.alipay.android.phone.scancode.export.adapter.ScanDevice.frame;
import static com.alipay.android.phone.scancode.export.adapter.ScanDevice.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.scancode.export.R;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.mobile.bqcscanservice.impl.ScanServiceTest;
import com.alipay.mobile.scansdk.activity.ScanActivity;
import com.alipay.mobile.scansdk.service.MPScanServiceImpl;
import com.alipay.mobile.scansdk.ui2.MultiCodeBreatheItem;
import com.alipay.mobile.scansdk.ui2.NMultiCodesGuideView;
import com.alipay.mobile.scansdk.ui2.NTorchView;
import com.alipay.mobile.scansdk.ui2.NewScanFragment;
import com.alipay.mobile.scansdk.ui2.ScanBizType;
import com.alipay.mobile.scansdk.widget.LoadingTipView;
import com.mpaas.mriver.api.debug.MriverDebug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scan jobs from their start, MPScan or TinyAppDebug, as a host app calls them; Robolectric's
 * camera, permissions and activity results stand for the device and the system.
 */
@RunWith(RobolectricTestRunner.class)
public class MPScanTest {

    /**
     * Every callback appends one line here. Tests assert on the whole list, so an extra or a
     * missing callback fails them.
     */
    private final List<String> got = new ArrayList<String>();
    private Activity host;

    /** The host's full-screen callback; with restarts left, a result restarts the scan. */
    private class Callback extends MPScanCallbackAdapter {
        /**
         * Results that still restart the scan. It is 0 by default, so a plain Callback ends on its
         * first result.
         */
        int restarts;

        @Override
        public boolean onScanFinish(Context context, MPScanResult result, MPScanStarter starter) {
            got.add(result.getText() + " " + result.getMPRecognizeType());
            // Post-decrement: with restarts at 1, the first result sees 1, restarts and returns
            // false so the screen stays. The second result sees 0 and returns true.
            if (restarts-- > 0) {
                starter.restart();
                return false;
            }
            return true;
        }

        @Override
        public boolean onScanError(Context context, MPScanError error) {
            got.add("error " + error.getType());
            // The adapter's own answer is kept, so recording the error does not change what the
            // screen does next.
            return super.onScanError(context, error);
        }

        @Override
        public boolean onScanCancel(Context context) {
            got.add("cancel");
            return true;
        }
    }

    @Before
    public void setUp() {
        ScanDevice.addBackCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() takes the host through create, start and resume, so it can start activities like
        // a running app.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private FragmentActivity fullScreen(Callback callback) throws Exception {
        MPScan.startMPaasScanFullScreenActivity(host, new ScanRequest(), callback);
        // launch brings up the activity the host has just started, so the scan must be started on
        // the host first.
        return launch(host);
    }

    @Test
    public void cameraCodeComesBackToTheScanCallback() throws Exception {
        MPScan.startMPaasScanActivity(host, new ScanRequest(), (success, data) -> got.add(success + " " + data.getDataString()));
        FragmentActivity screen = launch(host);
        // 200 is the value for an ordinary frame throughout; the torch test sends 20 for its dark
        // frame.
        frame(screen, 200, "hello");
        assertEquals(Arrays.asList("true hello"), got);
        // On the plain callback path, a result both reports and ends the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullScreenResultGoesToOnScanFinishAndRestartGivesASecond() throws Exception {
        Callback callback = new Callback();
        callback.restarts = 1;
        FragmentActivity screen = fullScreen(callback);
        frame(screen, 200, "first");
        assertEquals(Arrays.asList("first QR_CODE"), got);
        // Because onScanFinish returned false after restart, the screen stays open for the next
        // frame.
        assertTrue(!screen.isFinishing());

        frame(screen, 200, "second");
        assertEquals(Arrays.asList("first QR_CODE", "second QR_CODE"), got);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theScreenScansOnAfterItsTypeIsSwitchedAndItsViewIsCreatedAgain() throws Exception {
        FragmentActivity screen = fullScreen(new Callback());
        NewScanFragment fragment = ScanDevice.fragment(screen);
        fragment.setScanType(ScanBizType.MAIN, false);
        assertSame(ScanBizType.MAIN, fragment.getScanType());
        // Detaching and attaching destroys and rebuilds the fragment's view while the fragment
        // instance, and the scan type it holds, stays.
        screen.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ScanDevice.surface(screen);
        frame(screen, 200, "again");
        // A single entry shows the rebuilt view delivers the code once.
        assertEquals(Arrays.asList("again QR_CODE"), got);
    }

    @Test
    public void severalCodesInAFrameAreChosenThroughTheGuide() throws Exception {
        FragmentActivity screen = fullScreen(new Callback());
        // A frame without codes goes first, as in the focus test, where a code seen before the
        // scan area is known gets different handling.
        frame(screen, 200);
        frame(screen, 200, "upper", "lower");
        NMultiCodesGuideView guide = find(screen.getWindow().getDecorView(), NMultiCodesGuideView.class);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // With two codes nothing is reported until the user picks one.
        assertTrue(got.isEmpty());

        List<MultiCodeBreatheItem> markers = new ArrayList<MultiCodeBreatheItem>();
        // Only MultiCodeBreatheItem children count as markers, so other children of the guide are
        // skipped.
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i) instanceof MultiCodeBreatheItem) {
                markers.add((MultiCodeBreatheItem) guide.getChildAt(i));
            }
        }
        assertEquals(2, markers.size());
        markers.get(1).performClick();
        // The second marker reports the second code given to frame, so the markers keep the order
        // of the codes.
        assertEquals(Arrays.asList("lower QR_CODE"), got);
    }

    @Test
    public void aLocatedCodeThatCannotBeReadGetsAFocusAreaInsideTheScanArea() throws Exception {
        FragmentActivity screen = fullScreen(new Callback());
        Camera camera = ScanDevice.fragment(screen).getCamera();
        Camera.Parameters p = camera.getParameters();
        // Allowing one focus area lets the camera take the focus area the scan sets.
        p.set("max-num-focus-areas", 1);
        camera.setParameters(p);
        // The first frame comes before the scan area is known: its code gets no focus area yet.
        shadowOf(camera).invokePreviewCallback(ScanServiceTest.frame(200, "HELLO", 210, 100, 100, 43, 60));
        assertNull(camera.getParameters().getFocusAreas());
        frame(screen, 200);
        // The same frame, sent once the scan area is known, now sets a focus area.
        shadowOf(camera).invokePreviewCallback(ScanServiceTest.frame(200, "HELLO", 210, 100, 100, 43, 60));
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        // The rect's short string is the failure message, so a bad area shows its bounds.
        assertTrue(area.toShortString(), area.left < area.right && area.top < area.bottom);
    }

    /** Opens the album from the screen and answers the picker with a picture of text (null: none). */
    private void pick(FragmentActivity screen, String text) throws Exception {
        frame(screen, 200);
        screen.findViewById(R.id.title_bar_album).performClick();
        // The album button must start the system picker for a result; the test takes that request
        // from the shadow and answers it itself.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = ScanDevice.picture(screen.getCacheDir(), text);
        // The picker is answered with RESULT_OK and the picture's file Uri, as a gallery answers
        // ACTION_PICK.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The result arrives asynchronously. The loop sleeps 50 ms and runs ScanDevice.idle up to
        // 600 times, about 30 s, and stops as soon as any callback line arrives.
        for (int i = 0; i < 600 && got.isEmpty(); i++) {
            Thread.sleep(50);
            ScanDevice.idle();
        }
        // Whether or not a code was found, the screen ends after an album pick, as both the found
        // and the empty picture tests show.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void albumPictureIsDecodedAndRouted() throws Exception {
        pick(fullScreen(new Callback()), "album code");
        assertEquals(Arrays.asList("album code QR_CODE"), got);
    }

    @Test
    public void albumCodesFetchedTogetherAreRoutedAndTheLoadingTipGoes() throws Exception {
        Callback callback = new Callback() {
            @Override
            public boolean onScanFinish(Context context, List<MPScanResult> results, MPScanStarter starter) {
                got.add(results.size() + " " + results.get(0).getText());
                return true;
            }
        };
        MPScan.startMPaasScanFullScreenActivity(host, new ScanRequest(), callback);
        // peekNextStartedActivity leaves the intent queued, so the flag put into its arguments
        // bundle is still there when launch picks the intent up.
        shadowOf(host).peekNextStartedActivity().getBundleExtra(ScanActivity.EXTRA_ARGUMENTS).putBoolean("fetchMultiMaResult", true);
        FragmentActivity screen = launch(host);
        pick(screen, "album code");
        assertEquals(Arrays.asList("1 album code"), got);
        // The loading tip shown during decoding must be GONE once the result is in.
        assertEquals(View.GONE, find(screen.getWindow().getDecorView(), LoadingTipView.class).getVisibility());
    }

    @Test
    public void albumPictureWithoutCodeIsAnEmptyResultError() throws Exception {
        pick(fullScreen(new Callback()), null);
        // A picture without a code reaches onScanError as EmptyScanResult, not onScanFinish with
        // an empty result.
        assertEquals(Arrays.asList("error EmptyScanResult"), got);
    }

    @Test
    public void picturesAreDecodedByPathInAllThreeForms() throws Exception {
        MPScanService service = MPScanServiceImpl.getInstance(host);
        File dir = host.getCacheDir();
        String code = ScanDevice.picture(dir, "by path").getPath();
        // All three overloads must read the same picture; their extra arguments are plain test
        // strings.
        assertEquals("by path", service.syncScanBitmapResultFromPath(code).maScanResults[0].text);
        assertEquals("by path", service.syncScanBitmapResultFromPath(code, "spm", "source").maScanResults[0].text);
        assertEquals("by path", service.syncScanBitmapResultFromPath(code, "app", "spm", "location", false).maScanResults[0].text);
        // A picture without a code gives null, not an empty result.
        assertNull(service.syncScanBitmapResultFromPath(ScanDevice.picture(dir, null).getPath()));
    }

    @Test
    public void torchButtonShowsAfterADarkFrameAndTurnsTheTorchOn() throws Exception {
        FragmentActivity screen = fullScreen(new Callback());
        Camera camera = ScanDevice.fragment(screen).getCamera();
        Camera.Parameters p = camera.getParameters();
        // Listing torch among the flash modes lets the camera turn it on.
        p.set("flash-mode-values", "off,torch");
        camera.setParameters(p);
        frame(screen, 200);
        NTorchView torch = find(screen.getWindow().getDecorView(), NTorchView.class);
        // After a bright frame the button stays hidden; it shows only once a frame is dark.
        assertTrue(torch.getVisibility() != View.VISIBLE);

        frame(screen, 20);
        assertEquals(View.VISIBLE, torch.getVisibility());
        torch.performClick();
        // The click goes through the top view to the camera and ends in the torch flash mode.
        assertEquals("torch", camera.getParameters().getFlashMode());
    }

    @Test
    public void backGivesCancel() throws Exception {
        MPScan.startMPaasScanActivity(host, new ScanRequest(), (success, data) -> got.add(success + " " + data));
        FragmentActivity screen = launch(host);
        // The title bar's back button ends the plain flow with success false and no data.
        screen.findViewById(R.id.title_bar_back).performClick();
        assertTrue(screen.isFinishing());

        screen = fullScreen(new Callback());
        // System back on the full-screen flow reaches onScanCancel instead.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // One list across both screens also checks the order: the plain flow's answer first, then
        // cancel.
        assertEquals(Arrays.asList("false null", "cancel"), got);
    }

    @Test
    public void refusedPermissionShowsTheNoPermissionToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FragmentActivity screen = fullScreen(new Callback());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, answering the request the screen made when it launched.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(Arrays.asList("error NoCameraPermission"), got);
        // The toast must show the camera_no_permission string.
        assertEquals(screen.getString(R.string.camera_no_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void debugScanHandsTheQrUriAndPayloadToTheDebugEntry() throws Exception {
        Bundle payload = new Bundle();
        // TinyAppDebug.scan opens the same scan screen as MPScan and is launched the same way.
        TinyAppDebug.scan(host, payload);
        FragmentActivity screen = launch(host);
        assertEquals("qrCode", ScanDevice.fragment(screen).getArguments().getString("recognizeType"));
        frame(screen, 200, "debug://app?appId=2021");
        // The scanned text is parsed as a Uri and handed to MriverDebug, not to a scan callback.
        assertEquals(Uri.parse("debug://app?appId=2021"), MriverDebug.getUri());
        // Bundle does not override equals, so this passes only when the same payload instance
        // reaches MriverDebug.
        assertEquals(payload, MriverDebug.getPayload());
    }
}

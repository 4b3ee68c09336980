/*
 * Sets up Robolectric's side of a scan for the example test. It registers a back camera, launches
 * the activity a host started, hands that activity's TextureView a surface, feeds NV21 preview
 * frames with drawn QR codes to the fragment's camera, and writes PNG pictures for the album path.
 * The calls have an order: addBackCamera runs before the screen opens the camera, and launch
 * (which calls surface) runs before frame, because frame reaches the camera through the fragment.
 * Frames are built with ScanServiceTest's frame and draw, so W and H here must match the sizes
 * that class uses.
 */
package com.alipay.android.phone.scancode.export.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.bqcscanservice.impl.ScanServiceTest;
import com.alipay.mobile.scansdk.ui2.NewScanFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Android's and the camera's part of a scan under Robolectric: the back camera, the preview
 * surface the system gives the screen, preview frames holding QR codes, and picture files.
 */
final class ScanDevice {
    /**
     * Preview width and height in pixels. They must equal ScanServiceTest's W and H, because its
     * frame() allocates a buffer of that size and its draw() indexes rows by its own W.
     */
    static final int W = 640;
    static final int H = 480;

    /**
     * Registers camera id 0 as back-facing with orientation 90 in Robolectric's camera shadow. It
     * must run before the scan screen opens the camera.
     */
    static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Starts the activity the host's call started. Robolectric draws nothing, so the preview
     * view gets its surface here, as the system would give it once drawn.
     */
    static FragmentActivity launch(Activity host) throws Exception {
        // The host's start call only records the intent, and this reads it back. getComponent
        // needs an explicit intent, and a started activity must exist, or this line throws.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its fragment is attached before the surface is handed over.
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        surface(screen);
        return screen;
    }

    /** Gives the screen's preview view its surface, as the system does once it is drawn. */
    static void surface(FragmentActivity screen) {
        // Needs a TextureView somewhere in the window's tree, because find returns null when there
        // is none.
        TextureView preview = find(screen.getWindow().getDecorView(), TextureView.class);
        // With no listener, nothing would react to the surface, so none is given. Robolectric
        // never fires onSurfaceTextureAvailable, so it is called here directly with the W x H
        // preview size.
        if (preview.getSurfaceTextureListener() != null) {
            SurfaceTexture surface = new SurfaceTexture(0);
            preview.setSurfaceTexture(surface);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, W, H);
        }
    }

    static NewScanFragment fragment(FragmentActivity screen) {
        // Assumes the scan fragment is the one in the content container; the cast fails if any
        // other fragment is there.
        return (NewScanFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * One NV21 preview frame of the given gray, with a QR code of each text one above the other
     * (camera y), all inside the scan area.
     */
    static void frame(FragmentActivity screen, int gray, String... texts) throws Exception {
        // Starts from a frame of plain gray; a null text draws no code.
        byte[] f = ScanServiceTest.frame(gray, null, 0, 0, 0, 0, 0);
        for (int i = 0; i < texts.length; i++) {
            // The H rows are split into one band per text. With two texts each band is 240 rows,
            // the side is min(200, 200) = 200, x is (640 - 200) / 2 = 220, and y is 20 and 260.
            // With one text the side caps at 200 and y is 140. With no texts the loop never runs,
            // so nothing divides by zero.
            int cell = H / texts.length;
            int side = Math.min(200, cell - 40);
            ScanServiceTest.draw(f, texts[i], side, (W - side) / 2, i * cell + (cell - side) / 2, 0, 0);
        }
        // Hands the frame to the preview callback that the scan code set on the fragment's camera,
        // then idles so work posted to the main thread reaches the UI.
        shadowOf(fragment(screen).getCamera()).invokePreviewCallback(f);
        idle();
    }

    /**
     * A PNG file of a QR code of text, or of white only for null.
     */
    static File picture(File dir, String text) throws Exception {
        // Pixels are black where the 240x240 QR matrix is set and white elsewhere; a null text
        // leaves every pixel white.
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, m != null && m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The name depends only on whether text is null, so two calls with the same dir write to
        // the same file.
        File file = new File(dir, (text == null ? "blank" : "code") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first search in child order that includes view itself. It returns the first match of
     * the type, or null when no view matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        // Runs every task that is due now on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

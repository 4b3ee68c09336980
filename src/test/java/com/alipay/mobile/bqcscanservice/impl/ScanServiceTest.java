/*
 * Drives the camera service, ScanHandler and ma engine directly, with no screen. startScan
 * initialises the service and the camera handler with a proxy callback and then opens the camera.
 * The callback's onParametersSetted attaches the display, registers the engines and sets the scan
 * type. Each test then pushes NV21 frames through the Robolectric camera's preview callback and
 * checks the strings that maCallback appends to events. postcodes keeps one value per camera open,
 * which the release test passes back. The static frame and draw helpers are also used by other
 * tests, so their W by H layout is shared.
 */
package com.alipay.mobile.bqcscanservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.alipay.android.phone.scancode.export.camera.ScanHandler;
import com.alipay.android.phone.scancode.export.camera.ScanType;
import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The camera service, scan handler and ma engine driven as NewScanFragment drives them, with
 * Robolectric's camera as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    /**
     * Frame size used by frame() and draw(); the first test also expects the camera to report it
     * as the preview size.
     */
    static final int W = 640;
    static final int H = 480;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Ordered log of maCallback calls, such as gray 20 followed by type 0. Tests compare the whole
     * list or read its last entry.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * One entry per onParametersSetted call, holding its first argument.
     */
    private final List<Long> postcodes = new ArrayList<Long>();
    private MPaasScanService service;
    private CameraHandler cameraHandler;
    private ScanHandler scanHandler;
    /**
     * Must be set before startScan. When it is null the scan type gets MaEngineType.DEFAULT;
     * otherwise the engine type is null and this string is passed instead.
     */
    private String recognizeType;

    /**
     * Runs before each test so the service finds back camera 0 with orientation 90, which the
     * first test reads back as Camera_Rotate_Orientation.
     */
    @Before
    public void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * onCreate's service set-up and autoStartScan; onParametersSetted runs
     * configPreviewAndRecognitionEngine.
     */
    private void startScan() {
        service = new MPaasScanServiceImpl();
        service.setTraceLogger(new AlipayBqcLogger());
        service.serviceInit(null);
        service.setServiceParameters(new HashMap<String, String>());
        cameraHandler = service.getCameraHandler();
        scanHandler = new ScanHandler();
        scanHandler.setMPaasScanService(service);
        // Every scan type gets the same maCallback, so all engine output ends up in events.
        scanHandler.setContext(context, new ScanHandler.ScanResultCallbackProducer() {
            @Override
            public MaScanCallback makeScanResultCallback(ScanType scanType) {
                return maCallback;
            }
        });
        // The view and the texture are made once per startScan and reused on every later
        // onParametersSetted, including after the camera is reopened.
        final TextureView textureView = new TextureView(context);
        final SurfaceTexture texture = new SurfaceTexture(0);
        // The dynamic proxy answers every BQCScanCallback method with null; only
        // onParametersSetted does any work.
        BQCScanCallback bqcCallback = (BQCScanCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BQCScanCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onParametersSetted")) {
                        // args[0] is the value that release is later called with in
                        // releaseWithStalePostcodeLeavesTheCameraOpen.
                        postcodes.add((Long) args[0]);
                        service.setDisplayTexture(texture);
                        service.setDisplay(textureView, true);
                        cameraHandler.onSurfaceViewAvailable();
                        scanHandler.registerAllEngine();
                        // Scanning is switched off while the type changes and switched on last.
                        scanHandler.disableScan();
                        scanHandler.setScanType(ScanType.getType("MA"),
                                recognizeType == null ? BQCCameraParam.MaEngineType.DEFAULT : null, recognizeType);
                        scanHandler.enableScan();
                    }
                    return null;
                });
        cameraHandler.init(context, bqcCallback, 0);
        // Opening the camera fires onParametersSetted; the first test expects exactly one call by
        // the time this returns.
        cameraHandler.configAndOpenCamera(context, new HashMap<String, Object>());
    }

    /**
     * Logs each engine callback as a short string. onGetMaProportion without a source logs
     * nothing, and the interceptor always returns false, so codes are never intercepted.
     */
    private final MaScanCallback maCallback = new MaScanCallback() {
        @Override
        public void onResultMa(MultiMaScanResult result) {
            // Only the first code is logged, with its rect written as [l,t][r,b] by toShortString.
            events.add("result " + result.maScanResults[0].text + " " + result.maScanResults[0].rect.toShortString());
        }

        @Override
        public void onScanResultType(int resultType, MultiMaScanResult result) {
            events.add("type " + resultType);
        }

        @Override
        public boolean onMaCodeInterceptor(List<String> codes) {
            return false;
        }

        @Override
        public void onGetMaProportion(float proportion) {
        }

        @Override
        public void onGetMaProportionAndSource(float proportion, int source) {
            // Logs only whether the proportion is above 1, as true or false.
            events.add("proportion " + (proportion > 1));
        }

        @Override
        public void onGetMaPosition(int x, int y, int radius) {
            events.add("position " + x + "," + y + "," + radius);
        }

        @Override
        public void onLostMaPosition() {
            events.add("lost");
        }

        @Override
        public void onGetAvgGray(int avgGray) {
            events.add("gray " + avgGray);
        }
    };

    /**
     * An NV21 frame of gray background with a QR code of text (side px, at left/top) in its Y
     * plane; rows from..to of the code's height (in percent) are blanked.
     */
    public static byte[] frame(int gray, String text, int side, int left, int top, int blankFrom, int blankTo) throws Exception {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes, 460800 bytes for
        // 640x480. Chroma 128 carries no colour, so the frame is pure gray.
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) gray);
        Arrays.fill(f, W * H, f.length, (byte) 128);
        if (text != null) {
            draw(f, text, side, left, top, blankFrom, blankTo);
        }
        return f;
    }

    /** Draws a QR code of text into frame f as frame() does. */
    public static void draw(byte[] f, String text, int side, int left, int top, int blankFrom, int blankTo) throws Exception {
        // The code goes into the luma plane only. left + side must not exceed W and top + side
        // must not exceed H, or pixels wrap into the next row or fall past the buffer.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            // Row y is blank when y*100 lies in [blankFrom*side, blankTo*side). For side 210 and
            // 43..60, rows 91 to 125 turn white; 0..0 blanks nothing.
            boolean blank = y * 100 >= blankFrom * side && y * 100 < blankTo * side;
            for (int x = 0; x < side; x++) {
                // Dark modules are 0 and light ones 255, so the code's quiet zone shows white
                // against the gray background.
                f[(top + y) * W + left + x] = (byte) (m.get(x, y) && !blank ? 0 : 255);
            }
        }
    }

    private void deliver(byte[] frame) {
        // The frame reaches the engine through the preview callback the service set on the camera.
        shadowOf(service.getCamera()).invokePreviewCallback(frame);
    }

    @Test
    public void cameraFrameWithQrCodeEndsInOnResultMa() throws Exception {
        startScan();
        assertEquals(1, postcodes.size());
        assertEquals(W, service.getCameraParam("Preview_Width"));
        assertEquals(H, service.getCameraParam("Preview_Height"));
        assertEquals(90, service.getCameraParam("Camera_Rotate_Orientation"));

        // A 240 px code at (300, 120) covers 300..540 across and 120..360 down, with its centre at
        // (420, 240).
        deliver(frame(200, "https://example.com/pay?id=42", 240, 300, 120, 0, 0));

        String result = events.get(events.size() - 1);
        assertTrue(result, result.startsWith("result https://example.com/pay?id=42 "));
        // Splitting [l,t][r,b] on brackets and commas leaves an empty first element, so the
        // numbers sit at 1 to 4.
        String[] rect = result.substring(result.lastIndexOf(' ') + 1).split("[\\[\\],]+");
        Rect found = new Rect(Integer.parseInt(rect[1]), Integer.parseInt(rect[2]),
                Integer.parseInt(rect[3]), Integer.parseInt(rect[4]));
        assertTrue(found.toString(), new Rect(300, 120, 540, 360).contains(found));
        assertTrue(found.toString(), found.width() > 120 && found.contains(420, 240));
    }

    @Test
    public void frameWithoutCodeReportsItsGrayAndNothingRead() throws Exception {
        startScan();
        deliver(frame(20, null, 0, 0, 0, 0, 0));
        // A codeless frame reports only its average gray, 20 for a frame filled with 20, and then
        // result type 0.
        assertEquals(Arrays.asList("gray 20", "type 0"), events);
    }

    @Test
    public void unreadableQrCodeReportsItsPositionUntilLost() throws Exception {
        startScan();
        // Blanking 43% to 60% of a 210 px code at (100, 100) leaves it found but unread. Its
        // centre is near (100 + 105, 100 + 105) = (205, 205).
        deliver(frame(200, "HELLO", 210, 100, 100, 43, 60));
        assertEquals("type 0", events.get(events.size() - 1));
        // Index 1 because the gray event comes first.
        String position = events.get(1);
        assertTrue(position, position.startsWith("position "));
        String[] xyr = position.substring(9).split(",");
        assertEquals(205, Integer.parseInt(xyr[0]), 10);
        assertEquals(205, Integer.parseInt(xyr[1]), 10);
        assertEquals(73, Integer.parseInt(xyr[2]), 3);
        assertTrue(events.contains("proportion true"));

        events.clear();
        // The next codeless frame reports lost right after its gray.
        deliver(frame(200, null, 0, 0, 0, 0, 0));
        assertEquals(Arrays.asList("gray 200", "lost", "type 0"), events);
    }

    @Test
    public void framesAreIgnoredWhileScanningIsDisabled() throws Exception {
        startScan();
        // While scanning is off the frame is dropped before any callback, even the gray one.
        scanHandler.disableScan();
        deliver(frame(200, "code", 200, 50, 50, 0, 0));
        assertTrue(events.isEmpty());

        scanHandler.enableScan();
        deliver(frame(200, "code", 200, 50, 50, 0, 0));
        assertTrue(events.get(events.size() - 1).startsWith("result code"));
    }

    @Test
    public void recognizeTypeWithoutQrLeavesQrCodesUnreadButReadsBarCodesAcrossTheRows() throws Exception {
        // Set before startScan. The list leaves out the QR type, so the QR code must give neither
        // a result nor a position.
        recognizeType = "barCode,pdf417Code";
        startScan();
        deliver(frame(200, "code", 200, 50, 50, 0, 0));
        assertFalse(events.toString(), events.toString().contains("result") || events.toString().contains("position"));
        assertEquals("type 0", events.get(events.size() - 1));

        // A bar code upright in the portrait preview: its bars run along the frame's rows.
        byte[] f = frame(200, null, 0, 0, 0, 0, 0);
        // Code 128, 300 modules wide and 1 high. Module y fills row 90 + y across columns
        // 250..349, so the bars stack over rows 90..389.
        BitMatrix bars = new Code128Writer().encode("BAR-42", BarcodeFormat.CODE_128, 300, 1);
        for (int y = 0; y < 300; y++) {
            Arrays.fill(f, (90 + y) * W + 250, (90 + y) * W + 350, (byte) (bars.get(y, 0) ? 0 : 255));
        }
        deliver(f);
        String result = events.get(events.size() - 1);
        assertTrue(result, result.startsWith("result BAR-42 "));
        String[] rect = result.substring(result.lastIndexOf(' ') + 1).split("[\\[\\],]+");
        // Only the reported rect's top-left corner has to fall inside the drawn block.
        assertTrue(result, new Rect(250, 90, 350, 390).contains(Integer.parseInt(rect[1]), Integer.parseInt(rect[2])));
    }

    @Test
    public void releaseWithStalePostcodeLeavesTheCameraOpen() {
        startScan();
        // Closing and reopening fires onParametersSetted again, which adds a second postcode.
        cameraHandler.closeCamera(context, false);
        cameraHandler.configAndOpenCamera(context, new HashMap<String, Object>());
        Camera camera = service.getCamera();
        assertEquals(2, postcodes.size());

        // The first postcode belongs to the closed open, so release with it leaves the reopened
        // camera alone; only the current postcode releases it.
        cameraHandler.release(context, postcodes.get(0));
        assertNotNull(service.getCamera());
        assertFalse(shadowOf(camera).isReleased());

        cameraHandler.release(context, postcodes.get(1));
        assertNull(service.getCamera());
        assertTrue(shadowOf(camera).isReleased());
    }
}

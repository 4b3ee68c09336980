/*
 * Checks MPScanResult.fromMaScanResult and MPScanError.fromBQCScanError directly, with no screen
 * or camera involved. convert builds one engine result with fixed text and rect, so each test
 * varies only the scan type.
 */
package com.alipay.android.phone.scancode.export.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.mascanengine.MaScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules by which engine results and service errors become what callers get.
 */
@RunWith(RobolectricTestRunner.class)
public class MPScanConversionTest {

    private static MPScanResult convert(MaScanResult.MaScanType type) {
        MaScanResult engine = new MaScanResult();
        engine.text = "code";
        engine.rect = new Rect(1, 2, 3, 4);
        engine.type = type;
        return MPScanResult.fromMaScanResult(engine);
    }

    @Test
    public void engineTypesMapToRecognizeTypesAndLinearOnesToBarCode() {
        MPScanResult qr = convert(MaScanResult.MaScanType.QR);
        assertEquals("code", qr.getText());
        assertEquals(new Rect(1, 2, 3, 4), qr.getRect());
        // The engine result sets no center point, so the converted one has none.
        assertNull(qr.getCenterPoint());
        assertEquals(MPRecognizeType.QR_CODE, qr.getMPRecognizeType());
        assertEquals(MPRecognizeType.PDF417_CODE, convert(MaScanResult.MaScanType.PDF417).getMPRecognizeType());
        assertEquals(MPRecognizeType.DM_CODE, convert(MaScanResult.MaScanType.DM).getMPRecognizeType());
        // EAN_13 stands for the linear formats the test name covers, which become BAR_CODE rather
        // than a type of their own.
        assertEquals(MPRecognizeType.BAR_CODE, convert(MaScanResult.MaScanType.EAN_13).getMPRecognizeType());
    }

    @Test
    public void noResultOrOneWithoutTypeGivesNull() {
        assertNull(MPScanResult.fromMaScanResult(null));
        // A result whose type is null is treated like no result at all.
        assertNull(convert(null));
    }

    @Test
    public void serviceErrorsKeepMessageAndCodeAndUnknownTypesBecomeUnknown() {
        MPScanError error = MPScanError.fromBQCScanError(new BQCScanError(BQCScanError.ErrorType.CameraOpenError, 7, "busy"));
        assertEquals("busy", error.getMsg());
        assertEquals(7, error.getCode());
        assertSame(MPScanError.Type.CameraOpen, error.getType());
        // from and to are read pairwise by index, so both arrays must keep the same length and
        // order. The last pair shows a type with no counterpart becoming Unknown.
        BQCScanError.ErrorType[] from = {BQCScanError.ErrorType.initEngineError, BQCScanError.ErrorType.CameraPreviewError,
                BQCScanError.ErrorType.ScanTypeNotSupport, BQCScanError.ErrorType.NoError, BQCScanError.ErrorType.ERROR_CAMERA_CALLBACK};
        MPScanError.Type[] to = {MPScanError.Type.EngineInit, MPScanError.Type.CameraPreview,
                MPScanError.Type.ScanTypeNotSupport, MPScanError.Type.NoError, MPScanError.Type.Unknown};
        for (int i = 0; i < from.length; i++) {
            // The code and message here are placeholders, since only the type mapping is checked
            // in the loop.
            assertSame(to[i], MPScanError.fromBQCScanError(new BQCScanError(from[i], 0, null)).getType());
        }
    }
}

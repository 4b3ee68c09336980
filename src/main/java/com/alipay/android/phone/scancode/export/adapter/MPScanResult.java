/*
 * Holds one decoded code for callers: its text, its bounding rectangle, an optional center point
 * and its symbology. fromMaScanResult builds it from an engine result and maps the engine's code
 * type to MPRecognizeType.
 */
package com.alipay.android.phone.scancode.export.adapter;

import android.graphics.Point;
import android.graphics.Rect;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.mascanengine.MaScanResult;

public class MPScanResult {

    private static final String TAG = "MPScanResult";

    private Rect rect;

    /**
     * fromMaScanResult does not fill this, so it stays null unless a caller sets it.
     */
    private Point centerPoint;

    private String text;

    private MPRecognizeType mpRecognizeType;

    private MPScanResult() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MPRecognizeType getMPRecognizeType() {
        return mpRecognizeType;
    }

    public void setMPRecognizeType(MPRecognizeType mpRecognizeType) {
        this.mpRecognizeType = mpRecognizeType;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
    }

    /**
     * Returns null both for null input and when copying throws. Callers that turn a batch of
     * results into a list can therefore receive null entries.
     */
    public static MPScanResult fromMaScanResult(MaScanResult maScanResult) {
        if (maScanResult == null) {
            return null;
        }
        MPScanResult result;
        try {
            result = new MPScanResult();
            result.setText(maScanResult.text);
            // setRect stores the engine result's Rect object itself, not a copy.
            result.setRect(maScanResult.rect);
            // Every engine type other than QR, PDF417 and DM is reported as BAR_CODE, so a
            // symbology without its own case shows up as a bar code.
            switch (maScanResult.type) {
                case QR:
                    result.setMPRecognizeType(MPRecognizeType.QR_CODE);
                    break;
                case PDF417:
                    result.setMPRecognizeType(MPRecognizeType.PDF417_CODE);
                    break;
                case DM:
                    result.setMPRecognizeType(MPRecognizeType.DM_CODE);
                    break;
                default:
                    result.setMPRecognizeType(MPRecognizeType.BAR_CODE);
                    break;
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, "fromMaScanResult error", e);
            result = null;
        }
        return result;
    }

}

/*
 * Lets the user pick a picture from the system gallery and reads the codes in it. openAlbum marks
 * the selection state -1 and starts the picker. When the result comes back, processSelectedImage
 * sets the state to 0 and tells the listener that work has started. A worker thread then decodes
 * the picture into a bitmap and runs it through MaEngineService. The listener gets exactly one
 * processFinish call with the result or null, unless close(true) ran in the meantime. setActivity
 * must be called before either entry point, and close lets go of the activity again.
 */
package com.alipay.mobile.scansdk.ui.ma;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.alipay.mobile.bqcscanservice.Logger;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.scansdk.ui2.NBaseScanTopView;

import java.io.InputStream;

/**
 * The album entry: opens the system picture picker and reads codes from the chosen picture.
 * The pick comes back to the activity with request code 1 (NewScanFragment.onActivityResult) and
 * returns here through processSelectedImage.
 */
public class TMImageChoose {

    private static final String TAG = "TMImageChoose";
    /**
     * The picker's result has to arrive with this same code for the activity to route it back to
     * processSelectedImage.
     */
    static final int REQUEST_CODE_ALBUM = 1;

    public interface OnSelectedBitmapProcessListener {
        /**
         * Recognition of the chosen picture starts (on the calling thread).
         */
        void onProcessing();

        /**
         * The picture's codes, or null when it held none or could not be read; called on the
         * worker thread.
         */
        void processFinish(MultiMaScanResult result, String maImgPath);
    }

    private final NBaseScanTopView.TopViewCallback topViewCallback;
    private OnSelectedBitmapProcessListener listener;
    private Activity activity;
    /**
     * Written by close on the caller's thread and read by the worker thread, so it is volatile and
     * the worker sees a late close without locking.
     */
    private volatile boolean closed;

    public TMImageChoose(NBaseScanTopView.TopViewCallback callback) {
        this.topViewCallback = callback;
    }

    public void setOnSelectedBitmapProcessListener(OnSelectedBitmapProcessListener l) {
        this.listener = l;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The selection state is -1 until a picture comes back, so a return without one lets the
     * fragment's onResume set it to 0 and enable the entries again.
     */
    public void openAlbum() {
        // Cleared so that a pick started after an earlier close(true) can report its result again.
        closed = false;
        if (topViewCallback != null) {
            topViewCallback.setPictureSelectionState(-1);
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // activity is dereferenced here, so setActivity must have run, and close must not have run
        // since.
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * albumPath is the picked picture as a content or file URI. It is decoded and recognized on
     * a worker thread.
     */
    public void processSelectedImage(final String albumPath) {
        // Cleared again here, because the pick may come back after the chooser was closed.
        closed = false;
        if (topViewCallback != null) {
            topViewCallback.setPictureSelectionState(0);
        }
        if (listener != null) {
            listener.onProcessing();
        }
        // The activity is copied into a local, so a close during recognition, which sets the field
        // to null, cannot break the worker's decode.
        final Activity host = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // result stays null when the stream does not decode to a bitmap or any step
                // throws. The listener therefore always gets a single call, either with codes or
                // with null.
                MultiMaScanResult result = null;
                try {
                    Bitmap bitmap = decode(host, albumPath);
                    if (bitmap != null) {
                        result = MaEngineService.decodeBitmap(bitmap);
                    } else {
                        Logger.d(TAG, "not a picture: ", albumPath);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, new Object[]{"processSelectedImage error: "}, e);
                }
                // Checked only after recognition has finished. A close(true) at any time before
                // this point drops the report, while close(false) lets it through.
                if (!closed && listener != null) {
                    listener.processFinish(result, albumPath);
                }
            }
        }, TAG).start();
    }

    private static Bitmap decode(Activity host, String albumPath) throws Exception {
        InputStream in = host.getContentResolver().openInputStream(Uri.parse(albumPath));
        try {
            // decodeStream returns null for data that is not an image, which the caller logs as
            // "not a picture". The finally block closes the stream on both paths.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Ends the chooser's work: a recognition still running is not reported. cancelPending false
     * only lets go of the activity.
     */
    public void close(boolean cancelPending) {
        // Without cancelPending, a recognition that is already running still reports. Only the
        // reference to the activity is dropped.
        if (cancelPending) {
            closed = true;
        }
        activity = null;
    }
}

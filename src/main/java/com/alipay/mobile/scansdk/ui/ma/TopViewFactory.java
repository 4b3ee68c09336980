/*
 * Builds the scan screen's top view as an NScanTopView and hands it back typed as the base class
 * the fragment drives.
 */
package com.alipay.mobile.scansdk.ui.ma;

import android.content.Context;
import android.os.Bundle;

import com.alipay.mobile.scansdk.ui2.NBaseScanTopView;
import com.alipay.mobile.scansdk.ui2.NScanTopView;
import com.alipay.mobile.scansdk.ui2.NewScanFragment;

/**
 * Builds the scan screen's top view for a fragment.
 */
public class TopViewFactory {

    /**
     * activity must be an Activity: NScanTopView casts it. The view gets the fragment's flags
     * first, then the arguments.
     */
    public NBaseScanTopView createTopView(Context activity, NewScanFragment fragment, Bundle arguments) {
        NScanTopView topView = new NScanTopView(activity, null, fragment);
        // The arguments are applied after construction, so they take effect over anything the
        // constructor set up from the fragment.
        topView.onArguments(arguments);
        return topView;
    }
}

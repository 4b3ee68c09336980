/*
 * Tests NScanTopView on a 1080 by 1920 dp screen at mdpi, where one dp is one pixel. topView
 * builds the view through TopViewFactory with a fresh NewScanFragment whose flags each test sets
 * first. It then attaches the view to a plain activity and calls getScanRect once with a 1920x1080
 * camera. Results go in as MultiMaScanResult frames of 100 px square codes, and Router records
 * what the view routes. The tests then look up child views by type and check their visibility.
 */
package com.alipay.mobile.scansdk.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.scansdk.activity.ScanRouter;
import com.alipay.mobile.scansdk.ui.ma.TopViewFactory;
import com.alipay.mobile.scansdk.widget.LoadingTipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class NScanTopViewTest {

    /** Records what the screen routes, as a library caller's router would receive it. */
    static class Router implements ScanRouter {
        /**
         * Single results in arrival order. multi keeps only the last multi route, and album holds
         * the flag of whichever route came last.
         */
        final List<MaScanResult> results = new ArrayList<>();
        MaScanResult[] multi;
        boolean album;

        @Override
        public void onScanError(MPScanError error) {
        }

        @Override
        public void routeMultiResults(MaScanResult[] r, boolean fromAlbum) {
            multi = r;
            album = fromAlbum;
        }

        @Override
        public void routeResult(MaScanResult r, boolean fromAlbum) {
            results.add(r);
            album = fromAlbum;
        }

        @Override
        public void onExit() {
        }
    }

    private final Router router = new Router();
    private Activity activity;
    private NewScanFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new NewScanFragment();
    }

    /** The top view as the fragment gets it from the factory, shown on a 1080x1920 screen. */
    private NScanTopView topView() {
        // Tests set the fragment's flags before calling this, so the view is built with them.
        NScanTopView view = (NScanTopView) new TopViewFactory().createTopView(activity, fragment, new Bundle());
        view.setRouter(router);
        activity.setContentView(view);
        // Runs the main looper's pending work before the first getScanRect call.
        shadowOf(Looper.getMainLooper()).idle();
        // Camera 1920x1080 on a 1080x1920 preview: one camera pixel per view pixel.
        view.getScanRect(1920, 1080, 1080, 1920, 0, 90, 1f, 1f);
        return view;
    }

    /**
     * Looks only at direct children and returns the first match; throws AssertionError when none
     * matches.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static MaScanResult code(String text, int centerX, int centerY) {
        MaScanResult r = new MaScanResult();
        r.text = text;
        // A 100 px square centred on the given camera point.
        r.rect = new Rect(centerX - 50, centerY - 50, centerX + 50, centerY + 50);
        return r;
    }

    private static MultiMaScanResult frame(MaScanResult... codes) {
        MultiMaScanResult result = new MultiMaScanResult();
        result.maScanResults = codes;
        return result;
    }

    private static void idle() {
        // Moves the main looper clock forward one second and runs the posted work that falls due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTopViewBuiltWithoutAFragmentTakesTheNormalSizes() {
        NScanTopView view = new NScanTopView(activity);
        // With no fragment, the loading tip's text is 16 px, which on this mdpi screen is 16 sp at
        // the default font scale.
        assertEquals(16f, child(view, LoadingTipView.class).getTextSize(), 0f);
    }

    @Test
    public void windowScanRectIsTheRayViewGrownByATenthRoundedToFourAndItsRegionCentred() {
        fragment.isWindowScanUsed = true;
        NScanTopView view = topView();
        // The view starts 64 px down the screen, so the 230 dp ray window sits at (425, 817). Each
        // side grows by 23: (794, 402) is rounded down to multiples of 4, with width and height
        // in right and bottom.
        Rect rect = view.getScanRect(1920, 1080, 1080, 1920, 0, 90, 1f, 1f);
        assertEquals(new Rect(792, 400, 276, 276), rect);
        assertEquals(new Rect(822, 402, 1098, 678), view.getScanRegion());

        // A zero camera width, or a negative height in the six-argument form, gives null.
        assertNull(view.getScanRect(0, 1080, 1080, 1920, 0, 90, 1f, 1f));
        assertNull(view.getScanRect(1920, -1, 1080, 1920, 0, 1f));
    }

    @Test
    public void fullScreenScanRectTakesTheRatesAndFallsBackToTheWholeArea() {
        NScanTopView view = topView();
        // The area runs from the view's top (64) to the hidden bottom bar's top (1800), 1080 wide;
        // its bottom is stored as 1736, the bar's distance from the view's top. Camera 1600x900
        // gives 0.8333 camera pixels per view pixel, the axes swapped. A rate of 0.7 insets 250
        // down and 162 across and keeps 1170 by 756: left 261, top 135, right 975 (an extent),
        // bottom 630, each rounded down to a multiple of 4.
        assertEquals(new Rect(260, 132, 972, 628), view.getScanRect(1600, 900, 1080, 1920, 0, 0.7f));
        // 0.3 is out of range and counts as 1, the whole area: left 53, extents 1393 and 900.
        assertEquals(new Rect(52, 0, 1392, 900), view.getScanRect(1600, 900, 1080, 1920, 0, 0.3f));
    }

    @Test
    public void avgGrayShowsTheTorchBelowFiftyAndHidesItAboveNinety() {
        NScanTopView view = topView();
        NTorchView torch = child(view, NTorchView.class);
        NCenterScanReminderView tip = child(view, NCenterScanReminderView.class);
        view.onPreviewShow();
        assertEquals(View.VISIBLE, tip.getVisibility());

        // 50 does not show the torch and 90 does not hide it, so it shows only below 50 and hides
        // only above 90. The centre tip is gone while the torch is shown.
        view.onGetAvgGray(50);
        assertEquals(View.INVISIBLE, torch.getVisibility());
        view.onGetAvgGray(49);
        assertEquals(View.VISIBLE, torch.getVisibility());
        assertEquals(View.GONE, tip.getVisibility());
        view.onGetAvgGray(90);
        assertEquals(View.VISIBLE, torch.getVisibility());
        view.onGetAvgGray(91);
        assertEquals(View.INVISIBLE, torch.getVisibility());
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void aResultRoutesItsFirstCodeAndPlacesTheBluePointOnIt() {
        NScanTopView view = topView();
        MaScanResult first = code("first", 960, 270);
        // A single code goes straight to routeResult with fromAlbum false.
        view.onResultMa(frame(first));
        assertEquals(1, router.results.size());
        assertSame(first, router.results.get(0));
        assertFalse(router.album);

        idle();
        NBluePointView point = child(view, NBluePointView.class);
        assertEquals(View.VISIBLE, point.getVisibility());
        // Camera (960, 270) maps to view (1080 - 270, 960).
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        point.draw(canvas);
        // Index 1 is the second circle drawn, and its centre is the mapped code point.
        ShadowCanvas.CirclePaintHistoryEvent dot = shadowOf(canvas).getDrawnCircle(1);
        assertEquals(810f, dot.centerX, 0f);
        assertEquals(960f, dot.centerY, 0f);
        // Once the point is fully shown the finder goes.
        assertEquals(View.INVISIBLE, child(view, NScaleFinderView.class).getVisibility());
    }

    @Test
    public void fetchMultiMaResultsRoutesEveryCodeAtOnce() {
        // With both flags set, the whole array is routed at once, no single result is routed, and
        // the guide stays gone.
        fragment.fetchMultiMaResults = true;
        fragment.showMultiCodeUI = true;
        NScanTopView view = topView();
        MaScanResult[] codes = {code("a", 500, 300), code("b", 1400, 800)};
        view.onResultMa(frame(codes));
        assertArrayEquals(codes, router.multi);
        assertTrue(router.results.isEmpty());
        assertEquals(View.GONE, child(view, NMultiCodesGuideView.class).getVisibility());
    }

    @Test
    public void codesOutsideTheFrameLeaveOneCodeAndItIsRoutedWithoutTheGuide() {
        fragment.showMultiCodeUI = true;
        NScanTopView view = topView();
        MaScanResult inside = code("in", 500, 300);
        // The code centred at camera x 2000 lies past the 1920 px camera width, so one code is
        // left and it is routed as a single result.
        view.onResultMa(frame(inside, code("out", 2000, 300)));
        assertEquals(View.GONE, child(view, NMultiCodesGuideView.class).getVisibility());
        assertEquals(1, router.results.size());
        assertSame(inside, router.results.get(0));
    }

    @Test
    public void backPressClosesTheGuideFirst() {
        fragment.showMultiCodeUI = true;
        NScanTopView view = topView();
        view.onResultMa(frame(code("a", 500, 300), code("b", 1400, 800)));
        NMultiCodesGuideView guide = child(view, NMultiCodesGuideView.class);

        // The first back press only closes the guide for the two codes: it routes nothing and
        // returns false. The second press returns true.
        assertFalse(view.onBackPressed());
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(router.results.isEmpty());
        assertTrue(view.onBackPressed());
    }
}

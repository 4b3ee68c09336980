package com.alipay.android.phone.scancode.export.ui;

import com.alipay.android.phone.scancode.export.R;

/**
 * Resource ids that the scan top view reads, taken from the library's R.
 */
public final class O {

    public static final class dimen {
        public static final int scroll_bottom_view_height_3 = R.dimen.scroll_bottom_view_height_3;
        public static final int back_view_height = R.dimen.back_view_height;
        public static final int back_view_width = R.dimen.back_view_width;
        public static final int back_view_height_downgrade = R.dimen.back_view_height_downgrade;
        public static final int back_view_container_height = R.dimen.back_view_container_height;
        public static final int back_view_container_width = R.dimen.back_view_container_width;
        public static final int back_view_margin_left = R.dimen.back_view_margin_left;
        public static final int back_view_margin_top = R.dimen.back_view_margin_top;
        public static final int scan_ray_margin_top = R.dimen.scan_ray_margin_top;
        public static final int scan_ray_margin_bottom = R.dimen.scan_ray_margin_bottom;
        public static final int album_corner_radius = R.dimen.album_corner_radius;
        public static final int album_corner_big_radius = R.dimen.album_corner_big_radius;
        public static final int album_view_width = R.dimen.album_view_width;
        public static final int album_view_older_people_width = R.dimen.album_view_older_people_width;
        public static final int scan_image_margin_left = R.dimen.scan_image_margin_left;
        public static final int scroll_bottom_view_height_2_1 = R.dimen.scroll_bottom_view_height_2_1;
        public static final int scroll_bottom_view_height_2 = R.dimen.scroll_bottom_view_height_2;
        public static final int scan_ray_padding = R.dimen.scan_ray_padding;
        public static final int torch_margin_bottom_2 = R.dimen.torch_margin_bottom_2;
        public static final int torch_margin_bottom = R.dimen.torch_margin_bottom;
        public static final int center_reminder_height_2 = R.dimen.center_reminder_height_2;
        public static final int center_reminder_height = R.dimen.center_reminder_height;
        public static final int scan_guide_text_margin_2 = R.dimen.scan_guide_text_margin_2;
        public static final int scan_guide_text_margin = R.dimen.scan_guide_text_margin;
    }

    public static final class drawable {
        public static final int cancel_new = R.drawable.cancel_new;
        public static final int album_new = R.drawable.album_new;
        public static final int camera_rectangle = R.drawable.camera_rectangle;
    }

    public static final class id {
        public static final int title_bar_back = R.id.title_bar_back;
        public static final int scan_ray_view = R.id.scan_ray_view;
        public static final int title_bar_album = R.id.title_bar_album;
        public static final int title_bar_payCode = R.id.title_bar_payCode;
    }

    public static final class string {
        public static final int activity_result_loading = R.string.activity_result_loading;
        public static final int scan_exit = R.string.scan_exit;
        public static final int activity_entry_album = R.string.activity_entry_album;
    }
}

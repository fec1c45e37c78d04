package com.obrerix.freexiaoyu.freeverticaltwo;

public final class R {

    public static final class color {
        public static final int contents_text = 2131296314;
        public static final int encode_view = 2131296315;
        public static final int help_button_view = 2131296316;
        public static final int help_view = 2131296317;
        public static final int possible_result_points = 2131296318;
        public static final int result_image_border = 2131296319;
        public static final int result_minor_text = 2131296320;
        public static final int result_points = 2131296321;
        public static final int result_text = 2131296322;
        public static final int result_view = 2131296323;
        public static final int sbc_header_text = 2131296324;
        public static final int sbc_header_view = 2131296325;
        public static final int sbc_layout_view = 2131296327;
        public static final int sbc_list_item = 2131296326;
        public static final int sbc_page_number_text = 2131296328;
        public static final int sbc_snippet_text = 2131296329;
        public static final int share_text = 2131296330;
        public static final int share_view = 2131296331;
        public static final int status_text = 2131296333;
        public static final int status_view = 2131296332;
        public static final int transparent = 2131296334;
        public static final int viewfinder_frame = 2131296335;
        public static final int viewfinder_laser = 2131296336;
        public static final int viewfinder_mask = 2131296337;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837878;
    }

    public static final class id {
        public static final int auto_focus = 2131099673;
        public static final int decode = 2131099674;
        public static final int decode_failed = 2131099675;
        public static final int decode_succeeded = 2131099676;
        public static final int encode_failed = 2131099677;
        public static final int encode_succeeded = 2131099678;
        public static final int launch_product_query = 2131099679;
        public static final int preview_view = 2131100262;
        public static final int quit = 2131099680;
        public static final int restart_preview = 2131099681;
        public static final int return_scan_result = 2131099682;
        public static final int search_book_contents_failed = 2131099683;
        public static final int search_book_contents_succeeded = 2131099684;
        public static final int txtResult = 2131100264;
        public static final int viewfinder_view = 2131100263;
    }

    public static final class layout {
        public static final int main = 2130903216;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131230890;
        public static final int capture_tip = 2131230891;
        public static final int hello = 2131230889;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131493007;
        public static final int AppTheme = 2131493008;
    }
}

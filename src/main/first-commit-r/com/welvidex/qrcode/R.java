package com.welvidex.qrcode;

public final class R {
    public static final class drawable {
        public static final int mm_title_back_btn = 0x7f0201e8;
        public static final int mm_title_back_focused = 0x7f0201e9;
        public static final int mm_title_back_normal = 0x7f0201ea;
        public static final int mm_title_back_pressed = 0x7f0201eb;
        public static final int mm_title_bg_alpha = 0x7f0201ec;
    }
    public static final class color {
        public static final int black_01 = 0x7f0a0001;
        public static final int black_02 = 0x7f0a0002;
        public static final int black_03 = 0x7f0a0003;
        public static final int blue_01 = 0x7f0a0007;
        public static final int blue_02 = 0x7f0a0008;
        public static final int blue_03 = 0x7f0a0009;
        public static final int blue_04 = 0x7f0a000a;
        public static final int consult_01 = 0x7f0a000f;
        public static final int consultfontcolor = 0x7f0a0010;
        public static final int gray_01 = 0x7f0a0012;
        public static final int gray_02 = 0x7f0a0013;
        public static final int gray_03 = 0x7f0a0014;
        public static final int gray_04 = 0x7f0a0015;
        public static final int gray_05 = 0x7f0a0016;
        public static final int gray_06 = 0x7f0a0017;
        public static final int gray_07 = 0x7f0a0018;
        public static final int gray_08 = 0x7f0a0019;
        public static final int gray_09 = 0x7f0a001a;
        public static final int green_01 = 0x7f0a0028;
        public static final int green_02 = 0x7f0a0029;
        public static final int green_03 = 0x7f0a002a;
        public static final int orange = 0x7f0a0031;
        public static final int red_01 = 0x7f0a0033;
        public static final int red_02 = 0x7f0a0034;
        public static final int red_03 = 0x7f0a0035;
        public static final int regbtncolor = 0x7f0a0036;
        public static final int transparent_01 = 0x7f0a003d;
        public static final int transparent_02 = 0x7f0a003e;
        public static final int transparent_03 = 0x7f0a003f;
        public static final int transparent_04 = 0x7f0a0040;
        public static final int transparent_05 = 0x7f0a0041;
        public static final int white_01 = 0x7f0a0044;
        public static final int white_02 = 0x7f0a0045;
		public static final int possible_result_points = 0x7f0a0032;
		public static final int result_view = 0x7f0a0037;
		public static final int viewfinder_mask = 0x7f0a0042;
    }
    public static final class id {
		public static final int auto_focus = 2131427329;
		public static final int button_back = 2131427388;
		public static final int decode = 2131427330;
		public static final int decode_failed = 2131427331;
		public static final int decode_succeeded = 2131427332;
		public static final int encode_failed = 2131427333;
		public static final int encode_succeeded = 2131427334;
		public static final int gridview = 2131427335;
		public static final int launch_product_query = 2131427336;
		public static final int preview_view = 2131427378;
		public static final int quit = 2131427337;
		public static final int restart_preview = 2131427338;
		public static final int return_scan_result = 2131427339;
		public static final int search_book_contents_failed = 2131427340;
		public static final int search_book_contents_succeeded = 2131427341;
		public static final int split = 2131427342;
		public static final int viewfinder_view = 2131427379;
		public static final int webview = 2131427343;
		public static final int textview_title = 2131427389;
		public static final int include1 = 2131427380;
		public static final int about_version_code = 2131427328;

    }
    public static final class layout {
		public static final int activity_qrcode_capture = 2130903042;
		public static final int activity_title = 2130903045;
	}
    public static final class string {
		public static final int app_name = 2131492896;
		public static final int text_scan =2131493173;
		public static final int title_return = 2131493237;
		public static final int title_scan = 2131493238;
	}

	public static final class raw {
		public static final int qrcode_completed = 2131099651;
	}
}

package com.welvidex.widget;

public final class R {
    public static final class anim {
        public static final int progress_round=0x7f040004;
    }
    public static final class attr {
        public static final int activeColor=0x7f010001;
        public static final int activeType=0x7f010008;
        public static final int centered=0x7f010005;
        public static final int circularProgressBarStyle=0x7f010025;
        public static final int click_remove_id=0x7f010021;
        public static final int collapsed_height=0x7f010011;
        public static final int drag_enabled=0x7f01001b;
        public static final int drag_handle_id=0x7f01001f;
        public static final int drag_scroll_start=0x7f010012;
        public static final int drag_start_mode=0x7f01001e;
        public static final int drop_animation_duration=0x7f01001a;
        public static final int fadeOut=0x7f010006;
        public static final int fling_handle_id=0x7f010020;
        public static final int float_alpha=0x7f010017;
        public static final int float_background_color=0x7f010014;
        public static final int gravity=0x7f010000;
        public static final int inactiveColor=0x7f010002;
        public static final int inactiveType=0x7f010007;
        public static final int marker_progress=0x7f01000e;
        public static final int max_drag_scroll_speed=0x7f010013;
        public static final int progress=0x7f01000d;
        public static final int progress_background_color=0x7f010010;
        public static final int progress_color=0x7f01000f;
        public static final int radius=0x7f010003;
        public static final int remove_animation_duration=0x7f010019;
        public static final int remove_enabled=0x7f01001d;
        public static final int remove_mode=0x7f010015;
        public static final int slide_shuffle_speed=0x7f010018;
        public static final int snap=0x7f010009;
        public static final int sort_enabled=0x7f01001c;
        public static final int spacing=0x7f010004;
        public static final int stroke_width=0x7f01000c;
        public static final int track_drag_sort=0x7f010016;
        public static final int use_default_controller=0x7f010022;
    }
    public static final class drawable {
        public static final int progress_1=0x7f02021c;
        public static final int progress_2=0x7f02021d;
        public static final int progress_3=0x7f02021e;
        public static final int progress_4=0x7f02021f;
        public static final int progress_5=0x7f020220;
        public static final int progress_6=0x7f020221;
        public static final int progress_7=0x7f020222;
        public static final int progress_8=0x7f020223;
    }
    public static final class id {
        public static final int bottom=0x7f0b0010;
        public static final int center=0x7f0b0011;
        public static final int center_horizontal=0x7f0b0012;
        public static final int center_vertical=0x7f0b0013;
        public static final int clickRemove=0x7f0b0020;
        public static final int clip=0x7f0b0014;
        public static final int clip_horizontal=0x7f0b0015;
        public static final int clip_vertical=0x7f0b0016;
        public static final int end=0x7f0b0017;
        public static final int fill=0x7f0b0018;
        public static final int fill_horizontal=0x7f0b0019;
        public static final int fill_vertical=0x7f0b001a;
        public static final int flingRemove=0x7f0b0021;
        public static final int left=0x7f0b001b;
        public static final int loadImageView=0x7f0b00d4;
        public static final int loadTextView=0x7f0b00d5;
        public static final int loadingImageView=0x7f0b008e;
        public static final int onDown=0x7f0b0022;
        public static final int onLongPress=0x7f0b0023;
        public static final int onMove=0x7f0b0024;
        public static final int right=0x7f0b001c;
        public static final int start=0x7f0b001d;
        public static final int stroke=0x7f0b001f;
        public static final int top=0x7f0b001e;
    }
    public static final class layout {
        public static final int customdialog=0x7f030018;
        public static final int loadview=0x7f030027;
    }
    public static final class string {
        public static final int app_name=0x7f0c0020;
    }
    public static final class style {
        public static final int CircularProgressBar=0x7f0d0004;
        public static final int CircularProgressBarLight=0x7f0d0005;
        public static final int CustomDialog=0x7f0d0007;
        public static final int CustomProgressDialog=0x7f0d0008;
    }
    public static final class styleable {
        public static final int[] CircularProgressBar = {
            0x7f010000, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        public static final int CircularProgressBar_gravity = 0;
        public static final int CircularProgressBar_marker_progress = 3;
        public static final int CircularProgressBar_progress = 2;
        public static final int CircularProgressBar_progress_background_color = 5;
        public static final int CircularProgressBar_progress_color = 4;
        public static final int CircularProgressBar_stroke_width = 1;
        public static final int[] DragSortListView = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
            0x7f010021, 0x7f010022
        };
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] CircleFlowIndicator = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009
        };
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 7;
        public static final int CircleFlowIndicator_centered = 4;
        public static final int CircleFlowIndicator_fadeOut = 5;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 6;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_snap = 8;
        public static final int CircleFlowIndicator_spacing = 3;
        public static final int[] Theme = {
            0x7f010025
        };
        public static final int Theme_circularProgressBarStyle = 0;
    };
}

package com.lormevex.init.service;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent_background=0x7f040000;
    }
    public static final class drawable {
        public static final int bg_volume_center=0x7f020000;
        public static final int bg_volume_left=0x7f020001;
        public static final int bg_volume_progress=0x7f020002;
        public static final int bg_volume_right=0x7f020003;
        public static final int eqvol_bar_style=0x7f020004;
        public static final int ic_vibrate=0x7f020005;
        public static final int ic_vibrate_small=0x7f020006;
        public static final int ic_volume=0x7f020007;
        public static final int ic_volume_off=0x7f020008;
        public static final int ic_volume_off_small=0x7f020009;
        public static final int ic_volume_small=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int panel_background=0x7f02000c;
        public static final int shutdowndialog=0x7f02000d;
        public static final int volume_no=0x7f02000e;
        public static final int volume_progress=0x7f02000f;
        public static final int volume_yes=0x7f020010;
    }
    public static final class id {
        public static final int additional_message=0x7f070008;
        public static final int iv_volume=0x7f070001;
        public static final int layout_center=0x7f070002;
        public static final int layout_left=0x7f070000;
        public static final int layout_right=0x7f070004;
        public static final int level=0x7f070003;
        public static final int message=0x7f070007;
        public static final int other_stream_icon=0x7f070006;
        public static final int pro_val=0x7f070005;
        public static final int ringer_stream_icon=0x7f070009;
    }
    public static final class layout {
        public static final int shutdowndialog=0x7f030000;
        public static final int updatewarn=0x7f030001;
        public static final int volume=0x7f030002;
        public static final int volume_adjust=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int mcu_noexists=0x7f05000a;
        public static final int nonavi=0x7f050009;
        public static final int ok=0x7f050008;
        public static final int setsuccess=0x7f050006;
        public static final int shutdown=0x7f050003;
        public static final int shutdownmessage=0x7f050004;
        public static final int update_warn=0x7f05000c;
        public static final int upgradeFileError=0x7f05000b;
        public static final int version=0x7f050005;
        public static final int volume_unknown=0x7f050002;
        public static final int warn=0x7f050007;
    }
    public static final class style {
        public static final int Theme_CustomDialog=0x7f060001;
        public static final int Transparent=0x7f060000;
    }
}

package com.zenvivel.hgame.sdk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static int bg_shake=0x7f020000;
        public static int com_bg_black=0x7f020001;
        public static int com_btn_org=0x7f020002;
        public static int com_loadpage_1=0x7f020005;
        public static int com_loadpage_2=0x7f020006;
        public static int ic_launcher=0x7f020007;
        public static int icon_shake=0x7f020009;
    }
    public static final class id {
        public static int webview=0x7f080002;
        public static int load_up=0x7f080003;
        public static int load_down=0x7f080004;
        public static int dismiss_dialog=0x7f080005;
    }
    public static final class layout {
        public static int main_layout=0x7f030002;
        public static int shake_info_dialog=0x7f030003;
    }
    public static final class raw {
        public static int anim_in=0x7f040000;
        public static int anim_out=0x7f040001;
    }
    public static final class string {
        public static int app_name=0x7f050000;
    }
}

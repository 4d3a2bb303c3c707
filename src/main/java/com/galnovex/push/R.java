package com.galnovex.push;

/**
 * The push library's R class. Its field names are the library's; their values are the app's
 * resources (com.jalvario.special.R), so each one opens the app resource named beside it.
 */
public final class R {

    public static final class layout {
        public static final int contactlist = 0x7f030003;      // app_lock_setting
        public static final int contactselectitem = 0x7f030004; // app_login
        public static final int dialog = 0x7f030005;           // app_set
        public static final int file = 0x7f030006;             // app_set_about
        public static final int fileitem = 0x7f030007;         // app_set_feedback
        public static final int foot = 0x7f030008;             // app_set_menu
        public static final int head = 0x7f030009;             // app_set_more_apps
        public static final int main = 0x7f03000a;             // app_set_setting
        public static final int mainitem = 0x7f03000b;         // app_set_setting_msg
        public static final int mainlist = 0x7f03000c;         // app_set_setting_timeralert
        public static final int msgdetail = 0x7f03000d;        // attachment_url_dialog
        public static final int register = 0x7f03000f;         // channel_change
        public static final int sendedmsglist = 0x7f030010;    // griditem_main
        public static final int sessionlist = 0x7f030011;      // item_appmore_item
        public static final int setting = 0x7f030012;          // login_list
        public static final int title = 0x7f030013;            // login_pop
    }

    public static final class drawable {
        public static final int addselector = 0x7f020000;      // app_logo
        public static final int attachfile = 0x7f020006;       // bar_code_cons
        public static final int attachselector = 0x7f020007;   // bar_code_sp
        public static final int bgk_1 = 0x7f020008;           // bar_code_sp1
        public static final int bgk_2 = 0x7f020009;            // bar_code_galnovex
        public static final int later_pressed = 0x7f020025;    // btn_option_left
        public static final int later_unpress = 0x7f020026;    // btn_option_left1
        public static final int list_item_effect = 0x7f020027; // btn_option_left2
    }

    public static final class string {
        public static final int cancelsuss = 0x7f060004;       // dimen image_width
        public static final int companypwd = 0x7f060007;       // dimen manager_height
    }

    public static final class id {
        public static final int addreceiver = 0x7f080000;      // color alpha7balck
    }

    public static final class style {
        public static final int BodyStyle = 0x7f070003;        // style progressDialogTheme
    }
}

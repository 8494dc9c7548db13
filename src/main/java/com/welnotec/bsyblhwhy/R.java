package com.welnotec.bsyblhwhy;

public final class R {
    public static final class anim {
        public static final int loading_alpha = 0x7f050000;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int colorAccent = 0x7f070000;
        public static final int colorPrimary = 0x7f070001;
        public static final int colorPrimaryDark = 0x7f070002;
    }

    public static final class dimen {
        public static final int wing_10_dp = 0x7f080000;
        public static final int wing_1_dp = 0x7f080001;
        public static final int wing_30_dp = 0x7f080002;
        public static final int wing_50_dp = 0x7f080003;
        public static final int wing_5_dp = 0x7f080004;
    }

    public static final class drawable {
        public static final int background = 0x7f020000;
        public static final int loading = 0x7f020001;
        public static final int wing_alipay = 0x7f020002;
        public static final int wing_alipay_enable = 0x7f020003;
        public static final int wing_arrow_down = 0x7f020004;
        public static final int wing_arrow_left = 0x7f020005;
        public static final int wing_button_bg_gray = 0x7f020006;
        public static final int wing_button_bg_orange = 0x7f020007;
        public static final int wing_button_bg_red = 0x7f020008;
        public static final int wing_close = 0x7f020009;
        public static final int wing_custom_service = 0x7f02000a;
        public static final int wing_edit_bg = 0x7f02000b;
        public static final int wing_float_bg = 0x7f02000c;
        public static final int wing_forget_password = 0x7f02000d;
        public static final int wing_game = 0x7f02000e;
        public static final int wing_gift = 0x7f02000f;
        public static final int wing_icon = 0x7f020010;
        public static final int wing_loading = 0x7f020011;
        public static final int wing_loading_bg = 0x7f020012;
        public static final int wing_loading_rote = 0x7f020013;
        public static final int wing_login = 0x7f020014;
        public static final int wing_logout = 0x7f020015;
        public static final int wing_more_account_bg = 0x7f020016;
        public static final int wing_notice = 0x7f020017;
        public static final int wing_pass_un_visible = 0x7f020018;
        public static final int wing_pass_visible = 0x7f020019;
        public static final int wing_password = 0x7f02001a;
        public static final int wing_phone = 0x7f02001b;
        public static final int wing_platform_pay = 0x7f02001c;
        public static final int wing_platform_pay_enable = 0x7f02001d;
        public static final int wing_register = 0x7f02001e;
        public static final int wing_sms_code = 0x7f02001f;
        public static final int wing_ticket_pay = 0x7f020020;
        public static final int wing_ticket_pay_enable = 0x7f020021;
        public static final int wing_title = 0x7f020022;
        public static final int wing_title_icon = 0x7f020023;
        public static final int wing_treaty_gray = 0x7f020024;
        public static final int wing_treaty_red = 0x7f020025;
        public static final int wing_user_account = 0x7f020026;
        public static final int wing_username = 0x7f020027;
        public static final int wing_view_bg = 0x7f020028;
        public static final int wing_web_bg = 0x7f020029;
        public static final int wing_wechat_pay = 0x7f02002a;
        public static final int wing_wechat_pay_enable = 0x7f02002b;
    }

    public static final class id {
        public static final int create_role_btn = 0x7f0b0004;
        public static final int enter_game_btn = 0x7f0b0005;
        public static final int exit_btn = 0x7f0b000a;
        public static final int exit_game_btn = 0x7f0b0007;
        public static final int game_background_img = 0x7f0b000d;
        public static final int game_web = 0x7f0b000c;
        public static final int level_up_btn = 0x7f0b0006;
        public static final int loading_img = 0x7f0b000e;
        public static final int log_tv = 0x7f0b000b;
        public static final int login_btn = 0x7f0b0000;
        public static final int logout_btn = 0x7f0b0009;
        public static final int pay_btn = 0x7f0b0008;
        public static final int select_service_btn = 0x7f0b0003;
        public static final int submit_game_role_info_layout = 0x7f0b0002;
        public static final int update_info_btn = 0x7f0b0001;
    }

    public static final class layout {
        public static final int activity_main = 0x7f040000;
        public static final int activity_play_game = 0x7f040001;
    }

    public static final class mipmap {
        public static final int icon = 0x7f030000;
    }

    public static final class string {
        public static final int AppId = 0x7f090000;
        public static final int LoginKey = 0x7f090001;
        public static final int app_name = 0x7f090002;
        public static final int login = 0x7f090003;
        public static final int permission_name_accounts = 0x7f090004;
        public static final int permission_name_calendar = 0x7f090005;
        public static final int permission_name_camera = 0x7f090006;
        public static final int permission_name_contacts = 0x7f090007;
        public static final int permission_name_location = 0x7f090008;
        public static final int permission_name_microphone = 0x7f090009;
        public static final int permission_name_phone = 0x7f09000a;
        public static final int permission_name_sensors = 0x7f09000b;
        public static final int permission_name_sms = 0x7f09000c;
        public static final int permission_name_storage = 0x7f09000d;
        public static final int sdk_name = 0x7f09000e;
    }

    public static final class style {
        public static final int Permission = 0x7f0a0000;
        public static final int Permission_Theme = 0x7f0a0001;
        public static final int WingAppTheme = 0x7f0a0002;
        public static final int WingDialogTheme = 0x7f0a0003;
    }

    public static final class xml {
        public static final int network_security_config = 0x7f060000;
        public static final int permission_file_paths = 0x7f060001;
    }
}

package com.iap.sdk.billingclient;

public final class R {

    public static final class anim {
        public static final int iap_center_float_enter = 2130772001;
        public static final int iap_center_float_exit = 2130772002;
        public static final int iap_top_toast_enter = 2130772003;
        public static final int iap_top_toast_exit = 2130772004;

        private anim() {
        }
    }

    public static final class attr {
        public static final int custom_round_bottom_left = 2130968898;
        public static final int custom_round_bottom_right = 2130968899;
        public static final int custom_round_top_left = 2130968900;
        public static final int custom_round_top_right = 2130968901;

        private attr() {
        }
    }

    public static final class color {
        public static final int color_00C27E = 2131099712;
        public static final int color_0F000000 = 2131099713;
        public static final int color_bg = 2131099714;
        public static final int color_black = 2131099715;
        public static final int color_landscape_panel_close_bg = 2131099716;
        public static final int color_message = 2131099717;
        public static final int color_panel_close_arrow = 2131099718;
        public static final int color_portrait_panel_close_bg = 2131099719;
        public static final int color_red = 2131099720;
        public static final int color_title = 2131099721;

        private color() {
        }
    }

    public static final class dimen {
        public static final int d0_3 = 2131165281;
        public static final int d0_5 = 2131165282;
        public static final int d0_7 = 2131165283;
        public static final int d1 = 2131165284;
        public static final int d10 = 2131165285;
        public static final int d100 = 2131165286;
        public static final int d102 = 2131165287;
        public static final int d11 = 2131165288;
        public static final int d112 = 2131165289;
        public static final int d115 = 2131165290;
        public static final int d12 = 2131165291;
        public static final int d120 = 2131165292;
        public static final int d1200 = 2131165293;
        public static final int d127 = 2131165294;
        public static final int d13 = 2131165295;
        public static final int d133 = 2131165296;
        public static final int d14 = 2131165297;
        public static final int d146 = 2131165298;
        public static final int d15 = 2131165299;
        public static final int d152 = 2131165300;
        public static final int d153 = 2131165301;
        public static final int d16 = 2131165302;
        public static final int d1600 = 2131165303;
        public static final int d166 = 2131165304;
        public static final int d167 = 2131165305;
        public static final int d168 = 2131165306;
        public static final int d17 = 2131165307;
        public static final int d176 = 2131165308;
        public static final int d18 = 2131165309;
        public static final int d182 = 2131165310;
        public static final int d185 = 2131165311;
        public static final int d186 = 2131165312;
        public static final int d187 = 2131165313;
        public static final int d189 = 2131165314;
        public static final int d19 = 2131165315;
        public static final int d190 = 2131165316;
        public static final int d193 = 2131165317;
        public static final int d2 = 2131165318;
        public static final int d20 = 2131165319;
        public static final int d207 = 2131165320;
        public static final int d21 = 2131165321;
        public static final int d22 = 2131165322;
        public static final int d223 = 2131165323;
        public static final int d224 = 2131165324;
        public static final int d225 = 2131165325;
        public static final int d23 = 2131165326;
        public static final int d239 = 2131165327;
        public static final int d24 = 2131165328;
        public static final int d25 = 2131165329;
        public static final int d26 = 2131165330;
        public static final int d266 = 2131165331;
        public static final int d27 = 2131165332;
        public static final int d275 = 2131165333;
        public static final int d28 = 2131165334;
        public static final int d283 = 2131165335;
        public static final int d284 = 2131165336;
        public static final int d289 = 2131165337;
        public static final int d291 = 2131165338;
        public static final int d298 = 2131165339;
        public static final int d299 = 2131165340;
        public static final int d3 = 2131165341;
        public static final int d30 = 2131165342;
        public static final int d32 = 2131165343;
        public static final int d320 = 2131165344;
        public static final int d333 = 2131165345;
        public static final int d34 = 2131165346;
        public static final int d35 = 2131165347;
        public static final int d36 = 2131165348;
        public static final int d360 = 2131165349;
        public static final int d363 = 2131165350;
        public static final int d37 = 2131165351;
        public static final int d38 = 2131165352;
        public static final int d382 = 2131165353;
        public static final int d39 = 2131165354;
        public static final int d390 = 2131165355;
        public static final int d393 = 2131165356;
        public static final int d394 = 2131165357;
        public static final int d395 = 2131165358;
        public static final int d396 = 2131165359;
        public static final int d397 = 2131165360;
        public static final int d4 = 2131165361;
        public static final int d40 = 2131165362;
        public static final int d406 = 2131165363;
        public static final int d42 = 2131165364;
        public static final int d420 = 2131165365;
        public static final int d426 = 2131165366;
        public static final int d43 = 2131165367;
        public static final int d44 = 2131165368;
        public static final int d440 = 2131165369;
        public static final int d45 = 2131165370;
        public static final int d47 = 2131165371;
        public static final int d49 = 2131165372;
        public static final int d5 = 2131165373;
        public static final int d50 = 2131165374;
        public static final int d500 = 2131165375;
        public static final int d51 = 2131165376;
        public static final int d52 = 2131165377;
        public static final int d529 = 2131165378;
        public static final int d55 = 2131165379;
        public static final int d56 = 2131165380;
        public static final int d564 = 2131165381;
        public static final int d58 = 2131165382;
        public static final int d59 = 2131165383;
        public static final int d6 = 2131165384;
        public static final int d60 = 2131165385;
        public static final int d600 = 2131165386;
        public static final int d61 = 2131165387;
        public static final int d64 = 2131165388;
        public static final int d65 = 2131165389;
        public static final int d67 = 2131165390;
        public static final int d69 = 2131165391;
        public static final int d7 = 2131165392;
        public static final int d70 = 2131165393;
        public static final int d72 = 2131165394;
        public static final int d720 = 2131165395;
        public static final int d74 = 2131165396;
        public static final int d75 = 2131165397;
        public static final int d77 = 2131165398;
        public static final int d8 = 2131165399;
        public static final int d80 = 2131165400;
        public static final int d800 = 2131165401;
        public static final int d812 = 2131165402;
        public static final int d82 = 2131165403;
        public static final int d87 = 2131165404;
        public static final int d9 = 2131165405;
        public static final int d900 = 2131165406;
        public static final int d94 = 2131165407;
        public static final int d95 = 2131165408;
        public static final int d96 = 2131165409;
        public static final int d98 = 2131165410;
        public static final int d99 = 2131165411;
        public static final int s1 = 2131166057;
        public static final int s10 = 2131166058;
        public static final int s11 = 2131166059;
        public static final int s12 = 2131166060;
        public static final int s13 = 2131166061;
        public static final int s14 = 2131166062;
        public static final int s15 = 2131166063;
        public static final int s16 = 2131166064;
        public static final int s18 = 2131166065;
        public static final int s19 = 2131166066;
        public static final int s20 = 2131166067;
        public static final int s22 = 2131166068;
        public static final int s23 = 2131166069;
        public static final int s26 = 2131166070;
        public static final int s28 = 2131166071;
        public static final int s30 = 2131166072;
        public static final int s33 = 2131166073;
        public static final int s36 = 2131166074;
        public static final int s40 = 2131166075;
        public static final int s49 = 2131166076;
        public static final int s53 = 2131166077;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int iap_alert_bottom_dialog_bg = 2131230915;
        public static final int iap_float_ball_default = 2131230916;
        public static final int iap_float_ball_icon = 2131230917;
        public static final int iap_float_bar = 2131230918;
        public static final int iap_float_close_img = 2131230919;
        public static final int iap_float_label_bg = 2131230920;
        public static final int iap_float_toast_close = 2131230921;
        public static final int iap_gray_btn_bg = 2131230922;
        public static final int iap_green_btn_bg = 2131230923;
        public static final int iap_green_btn_bg_disable = 2131230924;
        public static final int iap_green_btn_bg_normal = 2131230925;
        public static final int iap_landscape_float_panel_close = 2131230926;
        public static final int iap_left_triangle = 2131230927;
        public static final int iap_logo_empty_icon = 2131230928;
        public static final int iap_portrait_float_panel_close = 2131230929;
        public static final int iap_red_label_bg = 2131230930;
        public static final int iap_right_triangle = 2131230931;
        public static final int iap_sdk_bar_back_icon = 2131230932;
        public static final int iap_webview_shape = 2131230933;

        private drawable() {
        }
    }

    public static final class id {
        public static final int alertTitle = 2131361874;
        public static final int bar_account = 2131361899;
        public static final int bar_back = 2131361900;
        public static final int bar_title = 2131361901;
        public static final int button1 = 2131361925;
        public static final int button2 = 2131361926;
        public static final int close = 2131361985;
        public static final int coupon_web_view = 2131362006;
        public static final int dialog_web_view = 2131362027;
        public static final int edge_bar = 2131362054;
        public static final int float_ball = 2131362089;
        public static final int float_ball_label_txt = 2131362090;
        public static final int float_ball_label_view = 2131362091;
        public static final int float_red_point_left = 2131362092;
        public static final int float_red_point_right = 2131362093;
        public static final int iap_view_layout = 2131362138;
        public static final int image = 2131362149;
        public static final int img = 2131362152;
        public static final int ll_layout = 2131362185;
        public static final int message = 2131362230;
        public static final int panel_web_view = 2131362301;
        public static final int progress = 2131362333;
        public static final int progress_layout = 2131362339;
        public static final int tip_text = 2131362488;
        public static final int triangle = 2131362516;
        public static final int web_close = 2131362566;
        public static final int web_view = 2131362574;
        public static final int web_view_head = 2131362576;

        private id() {
        }
    }

    public static final class layout {
        public static final int iap_activity_webview = 2131558479;
        public static final int iap_alert_dialog_view = 2131558480;
        public static final int iap_dialog_activity_webview = 2131558481;
        public static final int iap_float_coupon_view = 2131558482;
        public static final int iap_float_image_view_land = 2131558483;
        public static final int iap_float_image_view_port = 2131558484;
        public static final int iap_float_panel_view_land = 2131558485;
        public static final int iap_float_panel_view_port = 2131558486;
        public static final int iap_float_toast_view = 2131558487;
        public static final int iap_floating_ball_left_view = 2131558488;
        public static final int iap_floating_ball_right_view = 2131558489;
        public static final int iap_normal_title_view = 2131558490;

        private layout() {
        }
    }

    public static final class string {
        public static final int iap_pay_cancel = 2131820741;
        public static final int iap_pay_continue = 2131820742;
        public static final int iap_retain_message = 2131820743;

        private string() {
        }
    }

    public static final class style {
        public static final int Iap_Float_Center = 2131886373;
        public static final int Iap_Float_Toast = 2131886374;
        public static final int Iap_Payment = 2131886375;
        public static final int Iap_Payment_AlertDialog = 2131886376;
        public static final int Iap_Payment_AlertDialog_Message = 2131886377;
        public static final int Iap_Payment_AlertDialog_Title = 2131886378;
        public static final int Iap_Payment_Button = 2131886379;
        public static final int Iap_Payment_Button_Gray = 2131886380;
        public static final int Iap_Payment_Button_Green = 2131886381;
        public static final int NormalActivity = 2131886402;

        private style() {
        }
    }

    public static final class styleable {
        public static final int RoundFrameLayout_custom_round_bottom_left = 0;
        public static final int RoundFrameLayout_custom_round_bottom_right = 1;
        public static final int RoundFrameLayout_custom_round_top_left = 2;
        public static final int RoundFrameLayout_custom_round_top_right = 3;
        public static final int[] RoundFrameLayout = {R.attr.custom_round_bottom_left, R.attr.custom_round_bottom_right, R.attr.custom_round_top_left, R.attr.custom_round_top_right};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017155;

        private xml() {
        }
    }

    private R() {
    }
}

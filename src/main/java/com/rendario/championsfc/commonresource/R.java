package com.rendario.championsfc.commonresource;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int gala_splash_bottom = 2131230891;
        public static final int gala_splash_bottom_larger = 2131230892;
        public static final int gala_splash_warning = 2131230893;
        public static final int gala_splash_warning_larger = 2131230894;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int copyright_content = 2131623937;
        public static final int game_icon = 2131623939;
        public static final int splash_content = 2131623943;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int gala_app_name = 2131820636;

        private string() {
        }
    }
}

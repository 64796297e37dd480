package com.rendario.championsfc.overseaadaptiveiconresource;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int game_icon = 2131623939;
        public static final int game_icon_background = 2131623940;
        public static final int game_icon_foreground = 2131623941;

        private mipmap() {
        }
    }
}

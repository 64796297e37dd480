package com.rendario.championsfc.renrinex;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.rendario.championsfc.renrinex";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6004315;
    public static final String VERSION_NAME = "6.4.315";
}

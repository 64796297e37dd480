package com.rendario.sdkbase.config;

/** Game config values the log system reports with; filled by SDKData.initData. */
public class AppConfig {
    public static String channelInfo = "";
    public static String logSystemServer = "";
}

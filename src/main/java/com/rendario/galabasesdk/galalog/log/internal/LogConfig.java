/*
 * Immutable settings for the log system, made through a builder whose setters each store one value
 * and return the builder for chaining.
 */
package com.rendario.galabasesdk.galalog.log.internal;

/**
 * What the log system sends with each entry, and where it sends them.
 */
public class LogConfig {
    public final int gameType;
    public final String gameVersion;
    public final String channelName;
    public final String serverUrl;
    public final String packageTag;

    /**
     * Values are copied at build time, so changing the builder afterwards leaves a built LogConfig
     * as it was, and one builder can build several.
     */
    private LogConfig(Builder builder) {
        gameType = builder.gameType;
        gameVersion = builder.gameVersion;
        channelName = builder.channelName;
        serverUrl = builder.serverUrl;
        packageTag = builder.packageTag;
    }

    public static class Builder {
        /**
         * Fields never set stay at Java defaults, 0 for gameType and null for the strings; a null
         * serverUrl makes the log system drop entries instead of sending them.
         */
        private int gameType;
        private String gameVersion;
        private String channelName;
        private String serverUrl;
        private String packageTag;

        public Builder gameType(int gameType) {
            this.gameType = gameType;
            return this;
        }

        public Builder gameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
            return this;
        }

        public Builder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder packageTag(String packageTag) {
            this.packageTag = packageTag;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}

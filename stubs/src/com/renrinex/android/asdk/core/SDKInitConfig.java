/* Stand-in for the ASDK channel billing SDK (README): what init is given. */
package com.renrinex.android.asdk.core;

import com.renrinex.android.asdk.core.log.LoggedCallBack;

public class SDKInitConfig {
    final String appId;
    final LoggedCallBack logCallback;

    private SDKInitConfig(Builder builder) {
        appId = builder.appId;
        logCallback = builder.logCallback;
    }

    public static class Builder {
        private final String appId;
        private LoggedCallBack logCallback;

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setLogCallback(LoggedCallBack logCallback) {
            this.logCallback = logCallback;
            return this;
        }

        public SDKInitConfig build() {
            return new SDKInitConfig(this);
        }
    }
}

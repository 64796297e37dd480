package com.tencent.qqlive.module.jsapi.webview;

/** Told after the web view's scroll position changed. */
public interface ScrollChangedListener {
    void onScrolled();
}

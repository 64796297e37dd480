package com.tencent.qqlive.module.jsapi.webview;

/** Told before the web view applies a scroll. */
public interface ScrollByListener {
    void onScrollBy();
}

/*
 * A system WebView that removes three built-in JavaScript interface names when it is built,
 * remembers where the latest touch landed and notifies optional listeners while scrolling. The two
 * setters install the listeners, and either one may stay null.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class ScrollAwareWebView extends WebView {
    public ScrollChangedListener scrollChangedCallback;
    public ScrollByListener scrollByCallback;
    public int touchX;
    public int touchY;

    public ScrollAwareWebView(Context context) {
        super(context);
        // Runs in the constructor so the names are gone before any page loads; failures are
        // printed and ignored.
        this.removeJsInterfaces();
    }

    public final void removeJsInterfaces() {
        try {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Point getTouchPoint() {
        // Position of the last event seen by onTouchEvent, truncated to int, with (0,0) before any
        // touch; a new Point is built on each call.
        return new Point(this.touchX, this.touchY);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener fires after the superclass has updated the scroll position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrolled();
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        touchX = (int)event.getX();
        touchY = (int)event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The listener fires before the superclass applies the scroll, on every call, whether or
        // not an edge is reached.
        if (scrollByCallback != null) {
            scrollByCallback.onScrollBy();
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setOnScrollChangedCallback(ScrollChangedListener listener) {
        scrollChangedCallback = listener;
    }

    public void setScrollByCallBack(ScrollByListener listener) {
        scrollByCallback = listener;
    }
}

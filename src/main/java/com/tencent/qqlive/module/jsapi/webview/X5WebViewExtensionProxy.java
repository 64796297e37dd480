/*
 * Routes the X5 engine's touch and scroll callbacks back to a TouchAwareWebView and supplies an X5
 * chrome-client extension whose hooks mostly do nothing. The constructor builds one
 * WebViewCallbackClient, holds the view only through a weak reference and registers that client on
 * the view. The client runs the view's super_ methods for default handling, records touch
 * coordinates and fires the view's scroll listeners, matching what ScrollAwareWebView does for the
 * system view. The seven overrides at the end feed the same events from the extension interface
 * into that client, and once the view is collected every forwarded call returns false or does
 * nothing.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class X5WebViewExtensionProxy extends ProxyWebViewClientExtension implements IX5WebChromeClientExtension {
    /**
     * Weak, so this proxy does not by itself keep the view alive.
     */
    public WeakReference<TouchAwareWebView> webViewRef;
    public WebViewCallbackClient callbackClient;

    /**
     * Static accessor used by the anonymous client; it returns null once the view has been
     * collected, and every caller checks for that.
     */
    public static TouchAwareWebView getWebView(X5WebViewExtensionProxy extension) {
        return extension.webViewRef.get();
    }

    public X5WebViewExtensionProxy(TouchAwareWebView webView) {
        callbackClient = new WebViewCallbackClient() {
            @Override
            public final boolean onInterceptTouchEvent(MotionEvent event, View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                // A null view means the event is reported as not intercepted.
                return x5WebView == null ? false : x5WebView.super_onInterceptTouchEvent(event);
            }

            @Override
            public final void invalidate() {
            }

            @Override
            public final boolean dispatchTouchEvent(MotionEvent event, View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                // Routes to the view's super_dispatchTouchEvent for default dispatch; false when
                // the view is gone.
                return x5WebView == null ? false : x5WebView.super_dispatchTouchEvent(event);
            }

            @Override
            public final boolean onTouchEvent(MotionEvent event, View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                if (x5WebView == null) {
                    return false;
                } else {
                    // Coordinates are stored, truncated to int, before default handling, so the
                    // view's last touch point always reflects this event.
                    x5WebView.touchX = (int)event.getX();
                    x5WebView.touchY = (int)event.getY();
                    return x5WebView.super_onTouchEvent(event);
                }
            }

            @Override
            public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                if (x5WebView == null) {
                    return false;
                } else {
                    // scrollByListener fires before default over-scroll handling, the same order
                    // ScrollAwareWebView uses.
                    if (x5WebView.scrollByListener != null) {
                        x5WebView.scrollByListener.onScrollBy();
                    }

                    return x5WebView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
            }

            @Override
            public final void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                if (x5WebView != null) {
                    // Default handling runs first, so scrollChangedListener is notified after the
                    // position has changed.
                    x5WebView.super_onScrollChanged(l, t, oldl, oldt);
                    if (x5WebView.scrollChangedListener != null) {
                        x5WebView.scrollChangedListener.onScrolled();
                    }
                }

            }

            @Override
            public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                if (x5WebView != null) {
                    // Over-scroll and computeScroll are forwarded to the view with no listener
                    // involved.
                    x5WebView.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                }

            }

            @Override
            public final void computeScroll(View view) {
                TouchAwareWebView x5WebView = X5WebViewExtensionProxy.getWebView(X5WebViewExtensionProxy.this);
                if (x5WebView != null) {
                    x5WebView.super_computeScroll();
                }

            }
        };
        // Set before registration on the next line, because every callback reads this reference
        // and callbacks may arrive as soon as the client is registered.
        webViewRef = new WeakReference<>(webView);
        webView.setWebViewCallbackClient(callbackClient);
    }

    /**
     * From here on the chrome-client extension hooks do nothing or return null or false, so this
     * class supplies no application context, views, favorites handling or custom fullscreen
     * handling.
     */
    @Override
    public final Context getApplicationContex() {
        return null;
    }

    @Override
    public final void acquireWakeLock() {
    }

    @Override
    public final void releaseWakeLock() {
    }

    @Override
    public final void addFlashView(View view, ViewGroup.LayoutParams layoutParams) {
    }

    @Override
    public final void requestFullScreenFlash() {
    }

    @Override
    public final void exitFullScreenFlash() {
    }

    @Override
    public final View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public final Object onMiscCallBack(String url, Bundle data) {
        return null;
    }

    @Override
    public final Object getX5WebChromeClientInstance() {
        return null;
    }

    @Override
    public final boolean onPageNotResponding(Runnable runnable) {
        return false;
    }

    @Override
    public final boolean onAddFavorite(IX5WebViewExtension webview, String url, String title, JsResult result) {
        return false;
    }

    @Override
    public final void onHitTestResultFinished(IX5WebViewExtension webview, IX5WebViewBase.HitTestResult result) {
    }

    @Override
    public final void onHitTestResultForPluginFinished(IX5WebViewExtension webview, IX5WebViewBase.HitTestResult result, Bundle bundle) {
        result.getData();
    }

    @Override
    public final void onAllMetaDataFinished(IX5WebViewExtension webview, HashMap<String, String> data) {
    }

    @Override
    public final boolean onPermissionRequest(String origin, long resources, MediaAccessPermissionsCallback callback) {
        // Returns true without using the callback; the origin and the requested resources are not
        // inspected.
        return true;
    }

    @Override
    public final void onPromptNotScalable(IX5WebViewExtension webview) {
    }

    @Override
    public final void onPromptScaleSaved(IX5WebViewExtension webview) {
    }

    @Override
    public final void onPrintPage() {
    }

    @Override
    public final void onPrepareX5ReadPageDataFinished(IX5WebViewExtension webview, HashMap<String, String> data) {
    }

    @Override
    public final void onX5ReadModeAvailableChecked(HashMap<String, String> data) {
    }

    @Override
    public final void onBackforwardFinished(int steps) {
    }

    @Override
    public final boolean onSavePassword(ValueCallback<String> callback, String host, String username, String password, String savedPassword, String savedUsername, boolean deletePassword) {
        // Both password hooks return false and ignore the host, names and passwords passed in.
        return false;
    }

    @Override
    public final boolean onSavePassword(String host, String username, String password, boolean deletePassword, Message message) {
        return false;
    }

    @Override
    public final void onColorModeChanged(long mode) {
    }

    @Override
    public final void h5videoRequestFullScreen(String videoMetaData) {
    }

    @Override
    public final void h5videoExitFullScreen(String videoMetaData) {
    }

    @Override
    public final void jsRequestFullScreen() {
    }

    @Override
    public final void jsExitFullScreen() {
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri[]> callback, String acceptType, String capture) {
    }

    @Override
    public final void computeScroll(View view) {
        // From here on the extension-interface overrides delegate to callbackClient, so the engine
        // gets the same handling whether it calls the extension or the callback client registered
        // on the view.
        callbackClient.computeScroll(view);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev, View view) {
        return callbackClient.dispatchTouchEvent(ev, view);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev, View view) {
        return callbackClient.onInterceptTouchEvent(ev, view);
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        callbackClient.onScrollChanged(l, t, oldl, oldt, view);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event, View view) {
        return callbackClient.onTouchEvent(event, view);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        // Returns the client's result, which is false when the view has been collected.
        return callbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
    }
}

/*
 * Wraps a CustomWebView so callers can reload pages, read its context and URL, run JavaScript and
 * expose a Java object to pages, whichever of its two inner views is in use. Text bound for the
 * page goes through sendMessageToJs or callJSFunction, which build a javascript: URL and hand it
 * to runJavascript. runJavascript then either evaluates directly or queues a JsExecTask, depending
 * on BridgeConfig, the postOnMain flag and whether the active chrome client reports its script
 * injected.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.qqlive.module.jsapi.utils.BridgeConfig;
import com.tencent.qqlive.module.jsapi.webclient.mtt.MttChromeClient;
import com.tencent.qqlive.module.jsapi.webclient.sys.SysChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public final class WebViewFeatureImpl implements WebViewFeature {
    public final CustomWebView webView;
    /**
     * Bound to the main looper, so tasks posted here run on the UI thread whatever thread the
     * caller is on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to false, and then every bridge task is posted through the view itself; mainHandler
     * is used only when this is true and the injection check passes.
     */
    public boolean postOnMain;

    public WebViewFeatureImpl(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void reload() {
        if (this.webView != null) {
            if (webView.getCoreType() == 1) {
                if (webView.x5WebView != null) {
                    webView.x5WebView.reload();
                }
            } else if (webView.systemWebView != null) {
                webView.systemWebView.reload();
            }
        }
    }

    @Override
    public final Context getContext() {
        return webView == null ? null : webView.getContext();
    }

    @Override
    public final String getUrl() {
        // Returns an empty string rather than null when there is no view, unlike getContext.
        return webView == null ? "" : webView.getUrl();
    }

    @Override
    public final void sendMessageToJs(String message) {
        if (webView != null) {
            // The message is spliced in unquoted, so it must already be a valid JavaScript
            // expression such as an object literal.
            String js = "javascript:TenvideoJSBridge._handleMessageFromQQLive(" + message + ")";
            Log.d("WebViewFeatureImpl", js);
            try {
                runJavascript(js);
            } catch (Exception e) {
                Log.e("WebViewFeatureImpl", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public final boolean hasX5Extension() {
        View innerView = this.webView.getWebView();
        // True only when the inner view is the smtt WebView and it reports a non-null X5
        // extension; a system WebView always gives false.
        return innerView instanceof WebView && ((WebView)innerView).getX5WebViewExtension() != null;
    }

    @Override
    public final void runJavascript(String command) {
        // A null view or an empty command means nothing runs.
        if (webView != null && !TextUtils.isEmpty(command)) {
            if (BridgeConfig.isJsBridgeEnabled()) {
                // With the bridge enabled the command is always wrapped in a task and queued,
                // never run inline; the only choice is which queue it goes to.
                JsExecTask task = new JsExecTask(this, command);
                boolean jsInjected;
                // Post through the main-looper handler only once the bridge script has been injected
                if (postOnMain) {
                    jsInjected = false;
                    int coreType = webView.coreType;
                    if (coreType == 1) {
                        WebChromeClient client = webView.x5ChromeClient;
                        if (client instanceof MttChromeClient) {
                            if (((MttChromeClient) client).jsInjected) {
                                jsInjected = true;
                            }
                            // Reached only when the x5 chrome client is an MttChromeClient; any
                            // other client type, or one not yet injected, falls through to
                            // webView.post below.
                            if (jsInjected) {
                                mainHandler.post(task);
                                return;
                            }
                        }
                    } else if (coreType == 0) {
                        android.webkit.WebChromeClient client = webView.systemChromeClient;
                        if (client instanceof SysChromeClient) {
                            if (((SysChromeClient) client).hasJSInjected()) {
                                jsInjected = true;
                            }
                            if (jsInjected) {
                                mainHandler.post(task);
                                return;
                            }
                        }
                    }
                }
                // Fallback queue, used when postOnMain is false, the core type is neither 0 nor 1,
                // or injection is not yet reported.
                webView.post(task);
            } else {
                // With the bridge disabled the command goes straight to the view on the calling
                // thread, without queuing.
                webView.evaluateJavascript(command);
            }
        }
    }

    @Override
    public final int getTbsCoreVersion() {
        if (webView != null) {
            View x5View = webView.getWebView();
            // The version is looked up only for an smtt WebView with an X5 extension; every other
            // case returns 0.
            if (x5View instanceof WebView && ((WebView)x5View).getX5WebViewExtension() != null) {
                return WebView.getTbsCoreVersion(getContext());
            }
        }

        return 0;
    }

    @Override
    public final void callJSFunction(String method, String argument) {
        if (webView != null) {
            Log.i("WebViewFeatureImpl", "callJSFunction " + method + " param: " + argument);
            // The argument is percent-encoded and placed between single quotes, so method cb with
            // argument "x y" yields javascript:try{cb('x%20y');}catch(e){} and the page receives
            // the encoded form. The method name is inserted as is, and the try/catch keeps a
            // missing function from raising a page error.
            String js = "javascript:try{" + method + "('" + Uri.encode(argument) + "');}catch(e){}";
            runJavascript(js);
        }
    }

    @Override
    public final void addJavascriptInterface2(Object exposedObj) {
        if (webView != null) {
            View x5Wv = webView.getWebView();
            // The smtt type is checked first, and both types register the object under
            // QQLiveJavaInterface. A view of neither type gets no interface.
            if (x5Wv instanceof WebView) {
                ((WebView)x5Wv).addJavascriptInterface(exposedObj, "QQLiveJavaInterface");
            } else if (x5Wv instanceof android.webkit.WebView) {
                ((android.webkit.WebView)x5Wv).addJavascriptInterface(exposedObj, "QQLiveJavaInterface");
            }
        }
    }
}

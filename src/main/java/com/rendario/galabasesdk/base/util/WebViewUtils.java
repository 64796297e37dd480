/*
 * Calls JavaScript functions in a WebView by loading "javascript:name(args)" URLs. The event
 * helpers encode their string arguments as JavaScript string literals and call jsSupportCallback
 * by default.
 */
package com.rendario.galabasesdk.base.util;

import android.webkit.WebView;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * description：跟webview 相关的工具类
 */
public class WebViewUtils {
    public static void callJs(WebView webView, String functionName, String parameter) {
        if (webView != null) {
            // The parameter is inserted as raw JavaScript. A null parameter turns into the text
            // "null", so callJs(w, "cb", null) loads "javascript:cb(null)".
            String url = "javascript:" + functionName + "(" + parameter + ")";
            GalaLogManager.LogI("call js: " + url);
            webView.loadUrl(url);
        }
    }

    public static void dispatchEventToWeb(WebView webView, String eventName, String data) {
        dispatchEventToWeb(webView, "jsSupportCallback", eventName, data);
    }

    public static void dispatchEventToWeb(WebView webView, String callback, String eventName, String data) {
        StringBuilder param = new StringBuilder();
        param.append(toJsStringLiteral(eventName));
        // When data is null, the callback gets only the event name.
        if (data != null) {
            param.append(",").append(toJsStringLiteral(data));
        }

        callJs(webView, callback, param.toString());
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(java.util.Locale.US, "\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    public static void dispatchEventToWeb(WebView webView, String callback) {
        callJs(webView, callback, null);
    }


}

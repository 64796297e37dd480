/*
 * Carries one JavaScript callback handle (a name and an id) back to the page and delivers a single
 * result to it. sendResult refuses when neither the WebView nor the evaluator can be reached, and
 * it sets permanent to false so a second send throws. On the WebView path the result is split into
 * chunks of at most maxChunkLength raw characters. Each chunk is URI-encoded (twice for some Mtt
 * WebView versions), quoted if the result is a String, and run as a javascript: URL calling
 * name.callback(id, 0, isSuccess, payload, hasMore, index). On the evaluator path the payload is
 * left unencoded and handed to invokeEvaluator.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.net.Uri;
import android.util.Log;

import com.tencent.qqlive.module.jsapi.export.JsErrorReporter;
import com.tencent.qqlive.module.jsapi.utils.BridgeConfig;
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class JsCallback {
    public WeakReference<WebViewFeature> webViewRef;
    public WeakReference<JavascriptEvaluator> javascriptEvaluatorRef;
    public String callbackName;
    public int callbackId;
    /**
     * Defaults to 131072 characters (128 << 10). The constructor replaces negative values with the
     * same default but keeps zero, which selects the single-shot branch in sendResult.
     */
    public int maxChunkLength = 128 << 10; // 128k
    /**
     * Filled by sendResult; since a callback can send only once, it holds the chunks of that one
     * send.
     */
    public ArrayList<CallbackChunk> chunks = new ArrayList<>();
    /**
     * True until the first sendResult, which sets it false before sending, so any further call
     * throws.
     */
    public boolean permanent = true;

    public JsCallback(WebViewFeature webViewRef, String callbackName, int callbackId, int maxChunkLength) {
        this.webViewRef = new WeakReference<>(webViewRef);
        this.callbackName = callbackName;
        this.callbackId = callbackId;
        this.maxChunkLength = maxChunkLength;
        if (maxChunkLength < 0) {
            this.maxChunkLength = 128 << 10; // 128k
        }
    }

    public final void sendResult(Object result) throws JsCallbackException {
        // Throws when both references are missing or collected. The constructor never sets
        // javascriptEvaluatorRef, so the evaluator path needs that field assigned directly.
        if(
            ((webViewRef == null || webViewRef.get() == null)) &&
            ((javascriptEvaluatorRef == null || javascriptEvaluatorRef.get() == null))
        ) {
            throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
        }

        if(!permanent) {
            throw new JsCallbackException("the JsCallback isn't permanent,cannot be called more than once");
        }

        // The evaluator path is taken only when webViewRef is null and a live evaluator exists.
        // isSuccess is set to the opposite, so it is true on the WebView path and false on the
        // evaluator path.
        boolean isEvaluate = webViewRef == null ? (javascriptEvaluatorRef != null && javascriptEvaluatorRef.get() != null) : false;
        boolean isSuccess = !isEvaluate;
        // 部分内核版本需要对结果做二次编码
        boolean isDouble = false;
        // Double encoding applies only when BridgeConfig is disabled and the live WebView reports
        // isMttWebView, for version codes 36200–36499 or 36541 and above; 36500–36540 get single
        // encoding. Encoding twice turns a space into %2520 instead of %20.
        if(!BridgeConfig.isEnabled() && webViewRef != null && webViewRef.get() != null && webViewRef.get().isMttWebView()) {
            int versionCode = webViewRef.get().getVersionCode();
            if (versionCode >= 36200 && versionCode < 36500) {
                isDouble = true;
            }else if(versionCode >= 36541) {
                isDouble = true;
            }
        }
        StringBuilder contentBuilder = new StringBuilder();
        boolean isString = result instanceof String;
        // Cleared before sending, so this call uses up the callback even if delivery fails later.
        permanent = false;
        if (maxChunkLength <= 0) {
            if (!isEvaluate) {
                if (isDouble){
                    contentBuilder.append(Uri.encode(Uri.encode(String.valueOf(result))));
                }else{
                    contentBuilder.append(Uri.encode(String.valueOf(result)));
                }
            } else {
                contentBuilder.append(String.valueOf(result));
            }
            // Only String results get double quotes on the WebView path, which makes the payload a
            // JS string literal. Other values, such as an int, are inserted as bare tokens.
            String res = isString && !isEvaluate ?
                    !isEvaluate ?
                            ("\"" + contentBuilder.toString() + "\"")
                            : ("'" + contentBuilder.toString() + "'")
                    : contentBuilder.toString();
            if(isEvaluate) {
                invokeEvaluator(callbackName, callbackId, isSuccess, res);
                return;
            }else{
                // For example, callbackName bridge, id 5 and result "ok" yield javascript:try
                // {bridge.callback(5, 0 ,true ,"ok", false, 0);}catch(e){}. The try/catch keeps
                // page-side errors inside the page.
                String cmd = String.format("javascript:try {%s.callback(%d, %d ,%b ,%s, %b, %d);}catch(e){}", callbackName, callbackId, 0, isSuccess, res, false, 0);
                try {
                    Log.i("JSAPI-CALLBACK", cmd);
                } catch (Exception e) {
                }
                evaluateScript(cmd);
            }
        } else {
            // 按 maxChunkLength 分段回传
            String res = String.valueOf(result);
            // There is at least one chunk, so an empty result still sends "". For example, 300000
            // characters at 131072 give 3 chunks covering 0–131072, 131072–262144 and
            // 262144–300000, with hasMore true, true, false. Lengths are measured before encoding,
            // so an encoded chunk can be longer than maxChunkLength.
            int count = Math.max(1, (int) Math.ceil(res.length() / (double) maxChunkLength));
            int strLength = res.length();
            for (int i = 0; i < count; i++) {
                int start = i * maxChunkLength;
                int end = start + maxChunkLength;
                end = end >= strLength ? strLength : end;
                String result2 = res.substring(start, end);
                if (!isEvaluate){
                    if(isDouble){
                        result2 = Uri.encode(Uri.encode(result2));
                    }else{
                        result2 = Uri.encode(result2);
                    }
                }
                if (isString && !isEvaluate) {
                    result2 = !isEvaluate ?
                            ("\"" + result2 + "\"")
                            : ("'" + result2 + "'");
                }
                CallbackChunk chunk = new CallbackChunk(i < (count - 1), result2, i);
                chunks.add(chunk);
            }
            // All chunks are built first and then sent in index order, each with its hasMore flag
            // and index.
            for (CallbackChunk chunk : chunks) {
                if(isEvaluate) {
                    invokeEvaluator(callbackName, callbackId, isSuccess, chunk.content.toString());
                }else{
                    String cmd = String.format("javascript:try {%s.callback(%d, %d ,%b ,%s, %b, %d);}catch(e){}", callbackName, callbackId, 0, isSuccess, chunk.content.toString(), chunk.hasMore, chunk.index);
                    try {
                        Log.i("JSAPI-CALLBACK", cmd);
                    } catch (Exception e) {
                    }
                    evaluateScript(cmd);
                }
            }
        }
    }

    public final void evaluateScript(String script) {
        // Uses the WebView whenever webViewRef is set, even if the WebView was collected, in which
        // case nothing is sent. The evaluator is tried only when webViewRef is null. Exceptions
        // are reported with an Mtt or plain WebView tag and are not rethrown.
        if (webViewRef != null) {
            WebViewFeature webViewFeature = webViewRef.get();
            if (webViewFeature != null) {
                boolean ismtt = webViewFeature.isMttWebView();
                try {
                    webViewFeature.evaluateScript(script);
                } catch (Exception e) {
                    JsErrorReporter.report(ismtt ? "JsCallBack js_mttWebView_load_error:" + e.toString() : "JsCallBack js_webView_load_error:" + e.toString());
                    e.printStackTrace();
                }
            }
        } else if (javascriptEvaluatorRef != null) {
            JavascriptEvaluator javascriptEvaluator = javascriptEvaluatorRef.get();
            if (javascriptEvaluator != null) {
                try {
                    javascriptEvaluator.evaluate();
                } catch (Exception e) {
                    JsErrorReporter.report("JsCallBack js_eval_load_error:" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    public final void invokeEvaluator(String callbackName, int callbackId, boolean isSuccess, String result) {
        // Reached only when sendResult found javascriptEvaluatorRef set, so the field is non-null
        // here. Exceptions from call() are printed and swallowed.
        JavascriptEvaluator javascriptEvaluator = javascriptEvaluatorRef.get();
        if (javascriptEvaluator != null) {
            try {
                javascriptEvaluator.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One slice of a chunked result: content is the encoded, possibly quoted text, hasMore is
     * false only on the last slice, and index counts from 0.
     */
    public static final class CallbackChunk {
        public String content;
        public boolean hasMore;
        public int index;

        public CallbackChunk(boolean hasMore, String content, int index) {
            this.hasMore = hasMore;
            this.content = content;
            this.index = index;
        }
    }

    /**
     * Thrown by sendResult when no target can be reached or the callback was already used; the
     * BaseJsApi helpers catch and report it.
     */
    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}

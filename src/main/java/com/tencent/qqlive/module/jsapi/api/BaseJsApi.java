/*
 * Base for page-callable API objects: it holds weak references to the bound WebView, a JavaScript
 * evaluator and the host Activity, and turns app-side events into messages dispatched to the page.
 * Lifecycle hooks call notifyActivityState and notifyPageState, which publish named events through
 * publishMessageToH5 to the WebView if it is still alive. Handlers receive a JSONObject and a
 * JsCallback and reply through the callback helpers. These helpers wrap results in the
 * errCode/errMsg/result envelope and report send failures instead of throwing. Each outbound path
 * does nothing once the referenced WebView or the callback is null.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.module.jsapi.export.JsExportState;
import com.tencent.qqlive.module.jsapi.export.JsErrorReporter;
import com.tencent.qqlive.module.jsapi.export.JsRegistryState;
import com.tencent.qqlive.module.jsapi.webview.WebViewFeature;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js接口基类,每一个JsCallJava类都应该继承它
 */

public class BaseJsApi {
    private static final String TAG = "BaseJsApi";

    /**
     * Envelope templates where errCode 0 marks success and 1 marks failure. RESULT_FORMAT takes
     * errCode as %d, inserts errMsg between quotes as given, and inserts result as raw JSON text,
     * so result has to be valid JSON already.
     */
    public static final String RESULT_NORMAL = "{\"errCode\":0, \"errMsg\":\"\", \"result\":{}}";
    public static final String RESULT_ERROR_APP = "{\"errCode\":1, \"errMsg\":\"app error\", \"result\":{}}";
    public static final String RESULT_ERROR_PARAM = "{\"errCode\":1, \"errMsg\":\"param error\", \"result\":{}}";
    public static final String RESULT_FORMAT = "{\"errCode\":%d, \"errMsg\":\"%s\", \"result\":%s}";
    /**
     * Activity从后台到前台
     */
    public static final int ACTIVITY_STATE_BACKGROUND_TO_FOREGROUND = 2;

    /**
     * Activity从前台到后台
     */
    public static final int ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND = 1;

    /**
     * 与这个JsCallJava绑定的WebView
     */
    private  WeakReference<WebViewFeature> mWebViewFeatureRef;
    /**
     * Public, unlike the WebView reference; getJavascriptEvaluator reads it and returns null when
     * it is unset or the evaluator was collected.
     */
    public WeakReference<JavascriptEvaluator> mJavascriptEvaluatorRef;

    /**
     * 与这个JsCallJava绑定的Activity 注意内存泄露
     */
    private WeakReference<Activity> activityRef;

    /**
     * H5注册的事件Set
     */
    private HashSet<String> listeners = new HashSet<>();

    /**
     * Set only by onDestroy and never cleared; isAttachedActivityAlive and isWebViewDestroy read
     * it.
     */
    private boolean isDestroy = false;

    /**
     * 是否是第一次绑定
     */
    private boolean isFirstBind = true;

    /**
     * 记录第一次的Activity
     */
    private String mFirstBindActivity;

    /**
     * Empty function names are skipped; nothing happens when no WebView is attached or it has been
     * collected.
     */
    public void callJSFunction(String jsFunction,String jsArg)
    {
        if(TextUtils.isEmpty(jsFunction))
        {
            return;
        }
       WebViewFeature webViewFeature = getWebViewFeature();
       if(null!= webViewFeature)
       {
           webViewFeature.evaluateScript(jsFunction,jsArg);
       }
    }

    /**
     * Same as the two-argument form but passes a null argument.
     */
    public void callJSFunction(String jsFunction)
    {
        if(TextUtils.isEmpty(jsFunction))
        {
            return;
        }
        WebViewFeature webViewFeature = getWebViewFeature();
        if(null!= webViewFeature)
        {
            webViewFeature.evaluateScript(jsFunction,null);
        }
    }

    public BaseJsApi() {

    }

    public void attachWebView(WebViewFeature webViewFeature) {
        // The identity check keeps the existing reference when the same WebView is attached again.
        // The object is held weakly, so the caller must keep its own strong reference for later
        // calls to reach it.
        if (getWebViewFeature() == webViewFeature) {
            return;
        }
        mWebViewFeatureRef = new WeakReference<>(webViewFeature);
    }

    public void attachJavascriptEvaluator(JavascriptEvaluator javascriptEvaluator) {
        // Same identity check as attachWebView, applied to the evaluator.
        if (javascriptEvaluator == getJavascriptEvaluator()) {
            return;
        }
        mJavascriptEvaluatorRef = new WeakReference<>(javascriptEvaluator);
    }

    public void rebindAttachedContext(Activity activity) {
        // Null is ignored. Every non-null call replaces the weak reference, but only the first one
        // records the Activity's toString. It is stored both in the shared static
        // JsExportState.firstBindActivity and in this instance, so later rebinds to another
        // Activity leave that record unchanged.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
            if (isFirstBind) {
                JsExportState.firstBindActivity = activity.toString();
                mFirstBindActivity = activity.toString();
                Log.d(TAG,"first_bind_activity" + activity.toString());
                isFirstBind = false;
            }
        }
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public String getFirstBindActivity(){
        return mFirstBindActivity;
    }

    /**
     * 通知App前后台切换相关函数,并通知页面状态
     */
    public void notifyActivityState(int activityState) {
        // Maps state 1 to onAppEnterBackground and 2 to onAppEnterForeground. Other values publish
        // no app event but are still passed to notifyPageState, which uses the same two codes. So
        // state 1 yields onAppEnterBackground, then onPageDisappear.
        String publishMessage = null;
        if (ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND == activityState) {
            publishMessage = "onAppEnterBackground";
        } else if (ACTIVITY_STATE_BACKGROUND_TO_FOREGROUND == activityState) {
            publishMessage = "onAppEnterForeground";
        }
        if (publishMessage != null) {
            publishMessageToH5(new JsMessage("event", publishMessage, ""));
        }
        notifyPageState(activityState);
    }

    /**
     * 通知页面生命周期Page相关函数
     */
    public void notifyPageState(int pageState) {
        // Values other than the two constants publish nothing.
        String publishMessage = null;
        if (ACTIVITY_STATE_FOREGROUND_TO_BACKGROUND == pageState) {
            publishMessage = "onPageDisappear";
        } else if (ACTIVITY_STATE_BACKGROUND_TO_FOREGROUND == pageState) {
            publishMessage = "onPageAppear";
        }
        if (publishMessage != null) {
            publishMessageToH5(new JsMessage("event", publishMessage, ""));
        }
    }


    /**
     * 标记为已销毁
     */
    public void onDestroy() {
        isDestroy = true;
    }

    public boolean isAttachedActivityAlive() {
        // False after onDestroy, when no Activity was bound, when the bound one was collected, or
        // when it is finishing.
        if (isDestroy) {
            return false;
        } else {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }



    /**
     * destoryWebView WebView销毁在调用
     */
    public void destoryWebview() {
        // The event is dropped if the WebView reference has already been collected.
        publishMessageToH5(new JsMessage("event", "destoryWebView", ""));
    }


    /**
     * onDestoryWebView  JS触发的 清除所有的注册
     */
    @JsApiMethod
    public void onDestoryWebView(JSONObject message, JsCallback callback) {
        //清除所有的多点注册
        JsRegistryState.lock.lock();
        // JsRegistryState.entries is static and shared, so this clears registrations made from
        // every instance, not only this one. The lock is released in finally even if clear throws.
        try {
            JsRegistryState.entries.clear();
        } finally {
            JsRegistryState.lock.unlock();
        }

        Log.d(TAG, "onDestoryWebView " + this + " , message  = " + message.toString());
    }

    /**
     * H5 注册的时候监听
     */
    @JsApiMethod
    public void registListener(JSONObject message, JsCallback callback) {
        //如果有注册的话,注册H5注册的事件{"eventName": eventName }
        if (message != null && message.has("eventName")) {
            String eventName = message.optString("eventName");
            // Empty names are dropped, and the set collapses duplicates.
            if (!TextUtils.isEmpty(eventName)) {
                listeners.add(eventName);
            }
        }
        // Replies success whether or not a name was stored, including when message is null.
        callbackSuccessToH5(callback);
    }

    /**
     * setVersion 回传版本号
     */
    @JsApiMethod
    public void setVersion(JSONObject message, JsCallback callback) {
        // A null message gets no reply at all.
        if (message != null) {
            int version = message.optInt("version");
            String versionName = message.optString("versionName");
            try {
                // Any exception while building or sending the reply is reported to JsErrorReporter
                // together with the incoming message text.
                JSONObject mData = new JSONObject();
                mData.put("versionName", "1.1.1");
                mData.put("version", 11);
                callbackToH5(callback, 0, "", mData.toString());
            } catch (Exception e) {
                JsErrorReporter.report("setVersion", "setVersion error :" + e.toString(), message.toString());
                e.printStackTrace();
            }
        }
    }

    public boolean isExistListener(String eventName) {
        // True only for names added through registListener and not removed by clearListener since
        // then.
        return listeners.contains(eventName);
    }

    public void clearListener() {
        listeners.clear();
    }

    /**
     * App发事件给JS
     */
    public void publishMessageToH5(JsMessage jsMessage) {
        // Null messages are dropped. The message's toString is what reaches the page through the
        // WebView's dispatchMessage, and nothing is sent without a live WebView.
        if (jsMessage == null) {
            return;
        }

        WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            webViewFeature.dispatchMessage(jsMessage.toString());
        }
    }

    /**
     * 获取当前WebView
     */

    public WebViewFeature getWebViewFeature() {
        return mWebViewFeatureRef != null ? mWebViewFeatureRef.get() : null;
    }

    public JavascriptEvaluator getJavascriptEvaluator() {
        return mJavascriptEvaluatorRef != null ? mJavascriptEvaluatorRef.get() : null;
    }

    public String getUrl() {
        // Null when no WebView is attached or it has been collected.
        WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            return webViewFeature.getUrl();
        }

        return null;
    }


    public void reload() {
        WebViewFeature webViewFeature = getWebViewFeature();
        if (webViewFeature != null) {
            webViewFeature.reload();
        }
    }

    public static void doCallbackAppErro(JsCallback jsCallback) {
        // Static helpers let code without an instance answer a callback. Each one sends a fixed
        // envelope and reports, rather than throws, any JsCallbackException, such as one raised by
        // a second send on the same callback or by a collected WebView.
        if (jsCallback == null) {
            return;
        }

        try {
            jsCallback.sendResult(RESULT_ERROR_APP);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
            JsErrorReporter.report("JsCallBack App_Error:" + e.toString());
        }
    }

    public static void doCallbackParamError(JsCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }

        try {
            jsCallback.sendResult(RESULT_ERROR_PARAM);
        } catch (JsCallback.JsCallbackException e) {
            JsErrorReporter.report("JsCallBack Param_Error:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void doCallbackSuccessToH5(JsCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }

        try {
            jsCallback.sendResult(RESULT_NORMAL);
        } catch (JsCallback.JsCallbackException e) {
            JsErrorReporter.report("JsCallBack Normal_Error:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void doCallbackToH5(JsCallback jsCallback, int errCode, String errMsg, String result) {
        if (jsCallback == null) {
            return;
        }

        try {
            // An empty or null result becomes {}. For example, (cb, 2, "bad", null) sends
            // {"errCode":2, "errMsg":"bad", "result":{}}.
            jsCallback.sendResult(String.format(RESULT_FORMAT, errCode, errMsg, TextUtils.isEmpty(result) ? "{}" : result));
        } catch (JsCallback.JsCallbackException e) {
            JsErrorReporter.report("JsCallBack Error:" + e.toString());
            e.printStackTrace();
        }
    }

    public void callbackAppErro(JsCallback jsCallback) {
        BaseJsApi.doCallbackAppErro(jsCallback);
    }

    public void callbackParamError(JsCallback jsCallback) {
        BaseJsApi.doCallbackParamError(jsCallback);
    }

    public void callbackSuccessToH5(JsCallback jsCallback) {
        BaseJsApi.doCallbackSuccessToH5(jsCallback);
    }

    public void callbackToH5(JsCallback jsCallback, int errCode) {

        // Sends the bare int, which JsCallback inserts unquoted, for example 0 rather than "0".
        if (jsCallback == null) {
            return;
        }
        try {
            jsCallback.sendResult(errCode);
        } catch (JsCallback.JsCallbackException e) {
            JsErrorReporter.report("JsCallBack Error:" + e.toString());
            e.printStackTrace();
        }
    }

    public void callbackToH5(JsCallback jsCallback, int errCode, String errMsg, String result) {
        BaseJsApi.doCallbackToH5(jsCallback, errCode, errMsg, result);
    }

    public void callbackToH5(JsCallback jsCallback, String param) {
        // Sends param as is, with no envelope; JsCallback still URI-encodes it on the WebView
        // path.
        if (jsCallback == null) {
            return;
        }
        try {
            jsCallback.sendResult(param);
        } catch (JsCallback.JsCallbackException e) {
            JsErrorReporter.report("JsCallBack Error:" + e.toString());
            e.printStackTrace();
        }
    }

    public void callbackToH5WithOutEncode(JsCallback jsCallback, String param) {
        // Takes exactly the same path as callbackToH5(JsCallback, String), so JsCallback applies
        // its usual encoding here too.
        if (jsCallback == null) {
            return;
        }
        try {
            jsCallback.sendResult(param);
        } catch (JsCallback.JsCallbackException e) {
            JsErrorReporter.report("JsCallBack Error:" + e.toString());
            e.printStackTrace();
        }
    }

    public void callbackToH5InCompatible(JsCallback jsCallback, String result) {
        // Builds the success envelope, then also copies each top-level key of result onto it, so
        // the page sees fields both under result and at the top level. For example, {"a":1} gives
        // errCode 0, errMsg "", result {"a":1} and a:1. A key such as errCode in result overwrites
        // the envelope's own. If result is not a JSON object, the exception is swallowed and the
        // plain envelope string is sent.
        String sb = String.format(RESULT_FORMAT, 0, "", TextUtils.isEmpty(result) ? "{}" : result);
        if(!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(sb);
                JSONObject resultObj = new JSONObject(result);
                Iterator<String> keys = resultObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = resultObj.opt(key);
                    json.put(key,value);
                }
                sb = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callbackToH5(jsCallback, sb);
    }

    public boolean isWebViewDestroy() {
        // Reports only the onDestroy flag; it does not inspect the WebView.
        return isDestroy;
    }
}

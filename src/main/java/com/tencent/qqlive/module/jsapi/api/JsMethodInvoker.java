/*
 * Packages one reflective call of a handler on a BaseJsApi target, with fixed arguments, as a
 * Runnable. run invokes it and, on any exception, logs the stack trace and reports the target and
 * arguments instead of rethrowing.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.util.Log;

import com.tencent.qqlive.module.jsapi.export.JsErrorReporter;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class JsMethodInvoker implements Runnable {
    public final Method method;
    public final BaseJsApi target;
    public final Object[] args;

    public JsMethodInvoker(Method method, BaseJsApi target, Object[] args) {
        this.method = method;
        this.target = target;
        this.args = args;
    }

    @Override
    public final void run() {
        try {
            this.method.invoke(this.target, this.args);
        } catch (Exception e) {
            Log.e("JSAPI-CALL", Log.getStackTraceString(e));
            JsErrorReporter.report("JsCallJava_call", "currMethod invoke error ", target.toString() + Arrays.toString(args));
        }
    }
}

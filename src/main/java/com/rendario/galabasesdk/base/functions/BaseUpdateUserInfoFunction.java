/*
 * Handles the game's user-info update: it parses the JSON data, keeps roleId in a static field
 * and, when the Sentry manager class exists, passes the role and zone fields to it. It returns
 * empty text on every path.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.sentry.GalaSentryManager;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * gala_base_sdk_update_userinfo: keeps the role the game reports and gives it to the crash
 * reporter.
 */
public class BaseUpdateUserInfoFunction implements GalaSdkIFunction {
    /**
     * The last roleId reported, shared by all instances; a missing key stores an empty string.
     */
    public static String roleId;

    @Override
    public Object call(String data, Activity act) {
        try {
            JSONObject json = new JSONObject(data);
            roleId = json.optString("roleId");
            // Missing keys reach the crash reporter as empty strings.
            if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.sentry.GalaSentryManager")) {
                GalaSentryManager.updateUserInfo(roleId, json.optString("roleName"),
                        json.optString("zoneId"), json.optString("zoneName"));
            }
        } catch (Exception e) {
            // On bad JSON the error is logged and roleId keeps its earlier value.
            GalaLogManager.e(e);
        }
        return "";
    }
}

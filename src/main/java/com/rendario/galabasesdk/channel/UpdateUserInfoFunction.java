/*
 * Runs the base user-info update, then passes the resulting role id to ASDKManager as the user id
 * whenever it is non-empty.
 */
package com.rendario.galabasesdk.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.functions.BaseUpdateUserInfoFunction;
import com.renrinex.android.asdk.core.ASDKManager;

public class UpdateUserInfoFunction extends BaseUpdateUserInfoFunction {
    @Override
    public Object call(String data, Activity act) {
        // Must run first, because it sets the static roleId read on the next line.
        super.call(data, act);
        if (!TextUtils.isEmpty(BaseUpdateUserInfoFunction.roleId)) {
            ASDKManager.setUserid(BaseUpdateUserInfoFunction.roleId);
        }
        return "";
    }
}

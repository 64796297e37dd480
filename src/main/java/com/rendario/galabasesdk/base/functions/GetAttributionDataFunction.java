package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.adjust.GalaAdjustManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;

/**
 * gala_base_get_attribution_data: the attribution JSON of the trace SDK the data names.
 */
public class GetAttributionDataFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity act) {
        if ("Adjust".equals(data)) {
            return GalaAdjustManager.getAttribution();
        }
        return "{}";
    }
}

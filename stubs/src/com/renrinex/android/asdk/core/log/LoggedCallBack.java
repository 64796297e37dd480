/* Stand-in for the ASDK channel billing SDK (README): where the SDK's log lines go. */
package com.renrinex.android.asdk.core.log;

public interface LoggedCallBack {
    void onCallBack(int level, String tag, String msg);
}

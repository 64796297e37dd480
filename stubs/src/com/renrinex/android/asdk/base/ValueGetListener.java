/* Stand-in for the ASDK channel billing SDK (README): an asynchronous answer. */
package com.renrinex.android.asdk.base;

public interface ValueGetListener<T> {
    void onSucceed(T value);

    void onFailed(Throwable e);
}

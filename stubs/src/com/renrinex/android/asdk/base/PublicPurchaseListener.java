/* Stand-in for the ASDK channel billing SDK (README): the answer to a purchase. */
package com.renrinex.android.asdk.base;

public interface PublicPurchaseListener {
    void onSucceed(String token);

    void onFailed(Throwable e);
}

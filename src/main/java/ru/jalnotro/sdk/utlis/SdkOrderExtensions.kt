package ru.jalnotro.sdk.utlis

import android.content.Intent

import ru.jalnotro.pay.ipc.entity.SdkOrder

private val EXTRA_ORDER_KEYS = listOf("app_id", "sdk_order_id", "product_type", "product_id", "sdk_version_code")

fun Intent.getOrder(): SdkOrder? {
    // For example, an intent that lacks "sdk_version_code" gives null, not a partial order.
    if (!hasOrderParams()) return null
    return SdkOrder(
        appId = extras?.getString("app_id").orEmpty(),
        sdkOrderId = extras?.getString("sdk_order_id").orEmpty(),
        productId = extras?.getString("product_id").orEmpty(),
        productType = extras?.getInt("product_type") ?: 0,
        sdkVersionCode = extras?.getInt("sdk_version_code") ?: 0,
        obfuscatedAccountId = extras?.getString("obfuscated_account_id"),
        obfuscatedProfileId = extras?.getString("obfuscated_profile_id")
    )
}

// All mandatory order keys must be present in the extras
private fun Intent.hasOrderParams(): Boolean {
    val extras = this.extras ?: return false
    // containsKey also counts a key stored with a null value; getString then returns null, and
    // orEmpty turns it into an empty string.
    return EXTRA_ORDER_KEYS.all(extras::containsKey)
}

internal fun Intent.putOrder(sdkOrder: SdkOrder) {
    putExtra("app_id", sdkOrder.appId)
    putExtra("sdk_order_id", sdkOrder.sdkOrderId)
    putExtra("product_type", sdkOrder.productType)
    putExtra("product_id", sdkOrder.productId)
    putExtra("sdk_version_code", sdkOrder.sdkVersionCode)
    putExtra("obfuscated_account_id", sdkOrder.obfuscatedAccountId)
    putExtra("obfuscated_profile_id", sdkOrder.obfuscatedProfileId)
}

private const val EXTRA_MARKET_APP_ID = "app_id"
private const val EXTRA_MARKET_SDK_ORDER_ID = "sdk_order_id"
private const val EXTRA_MARKET_PRODUCT_TYPE = "product_type"
private const val EXTRA_MARKET_PRODUCT_ID = "product_id"
private const val EXTRA_MARKET_SDK_VERSION_CODE = "sdk_version_code"
private const val EXTRA_OBFUSCATED_ACCOUNT_ID = "obfuscated_account_id"
private const val EXTRA_OBFUSCATED_PROFILE_ID = "obfuscated_profile_id"

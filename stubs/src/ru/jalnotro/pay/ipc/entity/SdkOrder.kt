/*
 * Stand-in for the pay IPC library's order entity: the fields an order carries between the game
 * and the payment app.
 */
package ru.jalnotro.pay.ipc.entity

data class SdkOrder(
    val appId: String,
    val sdkOrderId: String,
    val productId: String,
    val productType: Int,
    val sdkVersionCode: Int,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?
)

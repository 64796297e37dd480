/*
 * Converts a network DonePurchaseResponse into the DonePurchase model, passing the nested order,
 * product and optional user params through their own converters; a null params value stays null.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseResponse

fun DonePurchaseResponse.toDonePurchase(): DonePurchase {
    return DonePurchase(
        token = this.token,
        order = this.order.toPurchaseOrder(),
        product = this.product.toDonePurchaseProduct(),
        acknowledgedDate = this.acknowledgedDate,
        purchaseUserParams = this.purchaseUserParams?.toPurchaseUserParams()
    )
}

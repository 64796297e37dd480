/*
 * Queues purchase requests and turns each one into a registered order. Once a selected user is
 * confirmed, it opens the payment screen and later routes the payment outcome back to the caller's
 * listener. startPayment enqueues a ProductItem and launches a background drain of the queue.
 * registerOrder stores the listener in sessions under a fresh random order id. That id is the only
 * link between a later result or failure callback and its listener, and each callback removes the
 * entry it reports on.
 */
package ru.jalnotro.sdk.payment

import android.content.Context
import android.content.Intent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.PaymentCancel
import ru.jalnotro.sdk.analytics.PaymentError
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.MtsPayException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SavedSession
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.utlis.putOrder

class PaymentManagerImpl(
    private val applicationContext: Context,
    private val logsManager: LogsManager,
    private val sessionStorage: SessionStorage,
    private val analyticsManager: AnalyticsManager,
    private val isDebug: Boolean,
    private val applicationId: String,
    private val authorizationManager: AuthorizationManager,
) : PaymentManager {

    /**
     * Background scope for draining the queue and for handling successful results; all launches
     * share one SupervisorJob, so one that fails does not cancel the others.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Purchases waiting for registration; drain coroutines poll them one at a time, and
     * notifyError empties the queue wholesale.
     */
    private val products = ConcurrentLinkedQueue<ProductItem>()
    /**
     * Listeners keyed by sdkOrderId, added in registerOrder and removed by whichever callback
     * reports on that order first.
     */
    private val sessions = ConcurrentHashMap<String, PaymentEventsListener>()

    override val isDebugPayment: Boolean
        get() = isDebug

    override fun onPaymentResult(result: PayResult) {
        // remove yields null for an unknown or already handled id, and processPurchase then skips
        // listener notification; for code 0 the null is passed on to processPurchaseCoroutine.
        with(sessions.remove(result.sdkOrderId)) {
            processPurchase(result, this)
        }
    }

    override fun onPaymentFail(item: SdkOrder?, t: Throwable) {
        // Besides the given order, this fails every purchase still waiting in the queue.
        notifyError(item, t)
    }

    override fun onShowPaymentActivityFail(item: SdkOrder, t: Throwable) {
        sessions.remove(item.sdkOrderId)?.onNewPurchaseResult(NewPurchaseResult.Error(t))
    }

    override fun startPayment(
        item: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        paymentEventsListener: PaymentEventsListener
    ) {
        products.offer(ProductItem(item, purchaseUserParams, paymentEventsListener))
        // Every call launches its own drain, and concurrent drains do not clash because poll hands
        // each item to exactly one of them.
        processProducts()
    }

    private fun processProducts() {
        coroutineScope.launch {
            var product = products.poll()
            while (product != null) {
                try {
                    validatePurchaseUserParams(product.purchaseUserParams)
                    val order = registerOrder(
                        product.marketItem,
                        product.purchaseUserParams,
                        product.paymentListener
                    )
                    checkLogin(order)
                } catch (e: Throwable) {
                    product.paymentListener.onNewPurchaseResult(NewPurchaseResult.Error(e))
                }
                product = products.poll()
            }
        }
    }

    private fun processPurchase(result: PayResult, paymentEventsListener: PaymentEventsListener?) {
        // Failures thrown inside the code 0 coroutine reach the listener through this handler.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            notifyNewPurchaseErrorListeners(paymentEventsListener, throwable)
        }
        // Code 0 continues in a coroutine. Codes 1 and 4 report a PurchaseNotExecutedException
        // with CANCELLED status, codes 2 and 3 report a pay exception, and any other code reports
        // an UnknownError.
        when (result.code) {
            0 -> {
                coroutineScope.launch(exceptionHandler) {
                    processPurchaseCoroutine(result, this@PaymentManagerImpl, paymentEventsListener)
                }
            }

            1 -> {
                logsManager.d("Payment canceled")
                analyticsManager.record(PaymentCancel(result.sdkOrderId))
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    PurchaseNotExecutedException(
                        "Purchase was cancelled",
                        PaymentStatusType.CANCELLED
                    )
                )
            }

            3 -> {
                logsManager.e("Error while purchase")
                analyticsManager.record(PaymentError("Error while purchase", result.sdkOrderId))
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    MtsPayException("Error while purchase")
                )
            }

            2 -> {
                logsManager.e("Start payment error")
                analyticsManager.record(PaymentError("Payment start error", result.sdkOrderId))
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    MtsPayException("Start payment error")
                )
            }

            4 -> {
                // The permission dialog opens and the purchase is reported as cancelled right
                // away, so the caller gets a final result rather than waiting on this order.
                applicationContext.startActivity(
                    PermissionDialogActivity.getIntent(applicationContext)
                )
                logsManager.d("Permission dialog launch")
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    PurchaseNotExecutedException(
                        "Purchase activity wasn't shown",
                        PaymentStatusType.CANCELLED
                    )
                )
            }

            else -> {
                logsManager.d("Payment unknown status")
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    UnknownError("Purchase failed")
                )
            }
        }
    }

    private fun checkLogin(order: SdkOrder) {
        // The lookup answers through a callback: a non-null user leads on to the payment screen,
        // and a null user drops the order's session with an authorization error.
        authorizationManager.getSelectedUserFromMarket(true) { user ->
            if (user != null) {
                startPaymentActivity(order)
            } else {
                sessions.remove(order.sdkOrderId)?.onNewPurchaseResult(
                    NewPurchaseResult.Error(
                        AuthorizationNotReceivedException()
                    )
                )
            }
        }
    }

    private fun launchNotInstallJalnoTroError(order: SdkOrder) {
        // The given order and every queued purchase are failed here.
        notifyError(order, RuntimeException("JalnoTro not installed"))
        val intent = ErrorDialogActivity.getIntent(
            applicationContext,
            NoAppInstalledDialogType()
        )
        applicationContext.startActivity(intent)
    }

    private fun registerOrder(
        item: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        listener: PaymentEventsListener
    ): SdkOrder {
        // The random UUID is the order's key in both sessionStorage and sessions.
        val sdkOrderId = UUID.randomUUID().toString()
        sessionStorage.addSession(
            sdkOrderId,
            SavedSession(
                item.guid,
                item.cost.valueExact,
            )
        )
        // The listener is stored before the order is returned, because checkLogin and the result
        // callbacks look it up by this id.
        sessions[sdkOrderId] = listener
        return SdkOrder(
            applicationId,
            sdkOrderId,
            item.guid,
            item.productType,
            80001,
            purchaseUserParams?.obfuscatedAccountId,
            purchaseUserParams?.obfuscatedProfileId,
        )
    }

    private fun startPaymentActivity(order: SdkOrder) {
        // Resolving first separates a missing payment screen, which fails the order and opens the
        // error dialog, from a launch failure, which the catch reports to the listener.
        val resolveInfo = Intent(applicationContext, PayActivity::class.java).resolveActivityInfo(
            applicationContext.packageManager,
            0,
        )
        if (resolveInfo != null) {
            try {
                Intent(applicationContext, PayActivity::class.java).run {
                    putOrder(order)
                    // Required because the activity is started from the application context rather
                    // than from an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    applicationContext.startActivity(this)
                }
            } catch (e: Throwable) {
                logsManager.e("Failed to start payment activity: $e")
                sessions.remove(order.sdkOrderId)
                    ?.onNewPurchaseResult(NewPurchaseResult.Error(e))
            }
        } else {
            launchNotInstallJalnoTroError(order)
        }
    }

    private fun notifyError(item: SdkOrder? = null, error: Throwable) {
        // Drains the queue until poll returns null, failing every purchase that has not yet been
        // picked up by a drain coroutine.
        var product = products.poll()
        while (product != null) {
            product.paymentListener.onNewPurchaseResult(NewPurchaseResult.Error(error))
            product = products.poll()
        }
        // ConcurrentHashMap rejects null keys
        item?.sdkOrderId?.let { sessions.remove(it) }?.onNewPurchaseResult(NewPurchaseResult.Error(error))
    }

    private fun notifyNewPurchaseErrorListeners(
        paymentEventsListener: PaymentEventsListener?,
        error: Throwable
    ) {
        val newPurchaseResult = NewPurchaseResult.Error(error)
        // A null listener, as after a duplicate or unknown result, makes this a no-op.
        paymentEventsListener?.onNewPurchaseResult(newPurchaseResult)
    }

    private fun validatePurchaseUserParams(userParams: PurchaseUserParams?) {
        // Null params skip validation entirely, and a null id skips its own check below.
        if (userParams == null) {
            return
        }
        userParams.obfuscatedAccountId?.run {
            // A 64 character id passes and a 65 character one throws IllegalArgumentException,
            // which processProducts reports to that product's listener.
            if (isNotEmpty() && length > 64) {
                throw IllegalArgumentException("Obfuscated account id length is greater than 64")
            }
        }
        userParams.obfuscatedProfileId?.run {
            if (isNotEmpty() && length > 64) {
                throw IllegalArgumentException("Obfuscated profile id length is greater than 64")
            }
        }
    }

    /**
     * One queued purchase request, held until a drain coroutine polls it.
     */
    data class ProductItem(
        val marketItem: MarketItem,
        val purchaseUserParams: PurchaseUserParams?,
        val paymentListener: PaymentEventsListener
    )
}

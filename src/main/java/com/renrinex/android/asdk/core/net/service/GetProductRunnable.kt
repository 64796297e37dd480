/*
 * Serializes a product request and passes it to NetRequestManager under the method name
 * get_product, together with a GetProductCallback that receives the logger and the continuation.
 * Any exception thrown while logging, encoding or dispatching is caught, printed to the stack
 * trace and passed to the continuation.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class GetProductRunnable(
    private val req: GetProductReq,
    private val context: Context,
    private val continuation: CancellableContinuation<Any?>,
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: get_product, thread: ${Thread.currentThread()} ")
            // The generated GetProductReq serializer and the shared json instance fix the JSON
            // text that is sent as the request body.
            val reqStr = SerializationUtils.json.encodeToString(GetProductReq.serializer(), req)
            NetRequestManager.request(context, "get_product", reqStr,
                GetProductCallback(logger, continuation))
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }
}

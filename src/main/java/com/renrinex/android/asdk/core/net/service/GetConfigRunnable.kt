/*
 * Encodes a GetConfigReq to JSON and sends it through NetRequestManager as get_config. A
 * GetConfigCallback owns the continuation from then on. Exceptions during logging, encoding or
 * dispatch are caught, printed and passed to the continuation here.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class GetConfigRunnable(
    private val req: GetConfigReq,
    private val context: Context,
    private val continuation: CancellableContinuation<Any?>,
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: get_config, thread: ${Thread.currentThread()} ")

            // serialize
            val reqStr = SerializationUtils.json.encodeToString(GetConfigReq.serializer(), req)

            // The callback is built before the request so that it can receive the request's
            // outcome together with the same logger and continuation.
            val callback = GetConfigCallback(logger, continuation)
            NetRequestManager.request(context, "get_config", reqStr, callback)
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }
}

/*
 * Builds the get_open_info request by encoding a GetOpenInfoReq to JSON and hands it to
 * NetRequestManager with a GetOpenInfoCallback. That callback carries the continuation that the
 * caller suspends on. Exceptions thrown here are caught, printed to the stack trace and passed to
 * that continuation.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

class GetOpenInfoRunnable(
    private val req: GetOpenInfoReq,
    private val context: Context,
    private val continuation: CancellableContinuation<Any?>,
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            logger.debug("method: get_open_info, thread: ${Thread.currentThread()} ")

            // serialize
            val reqStr = SerializationUtils.json.encodeToString(GetOpenInfoReq.serializer(), req)

            // The logger created above is shared with the callback, so request and response
            // entries are written to the same sendRequestLog logger.
            val callback = GetOpenInfoCallback(logger, continuation)
            NetRequestManager.request(context, "get_open_info", reqStr, callback)
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }
}

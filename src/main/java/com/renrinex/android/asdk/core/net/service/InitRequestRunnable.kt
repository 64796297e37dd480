/*
 * Encodes an SDKInitReq as JSON and sends it through NetRequestManager as the method init_asdk. It
 * wires the caller's continuation into an InitCallback that carries the sendRequestLog logger.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.encodeToString

class InitRequestRunnable(
    private val req: SDKInitReq,
    private val context: Context,
    private val continuation: CancellableContinuation<SDKInitRsp>
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            val methodName = "init_asdk"
            logger.debug("method: $methodName, thread: ${Thread.currentThread()} ")
            val data = SerializationUtils.json.encodeToString<SDKInitReq>(req)
                NetRequestManager.sendRequest(context, methodName, data, InitCallback(logger, continuation))

        } catch (e: Throwable) {
            // A failure while encoding or sending is printed and resumes the caller with it.
            e.printStackTrace()
            continuation.resumeWithException(e)

        }
    }
}

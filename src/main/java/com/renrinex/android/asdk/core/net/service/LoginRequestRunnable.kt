/*
 * Serializes a LoginReq to JSON and sends it through NetRequestManager under the method name
 * login. It passes a LoginCallback built from the sendRequestLog logger and the caller's
 * continuation.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.encodeToString

class LoginRequestRunnable(
    private val req: LoginReq,
    private val context: Context,
    private val continuation: CancellableContinuation<LoginRsp>
) : Runnable {

    override fun run() {
        try {
            val logger = LoggerFactory.getLogger("sendRequestLog")
            val methodName = "login"
            logger.debug("method: $methodName, thread: ${Thread.currentThread()} ")
            val data = SerializationUtils.json.encodeToString<LoginReq>(req)
            NetRequestManager.sendRequest(context, methodName, data, LoginCallback(logger, continuation))
        } catch (e: Throwable) {
            // A failure while encoding or sending is printed and resumes the caller with it.
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }
}

/*
 * Converts one finished HTTP response into the result of a suspended coroutine, either a
 * GetConfigRsp or an exception. Because it is a Runnable, the caller can post the response
 * handling to whichever thread or executor it chooses. The body goes through four stages in order:
 * the ApiRsp envelope, the Base64-decoded parameter string, NetCore decryption and decompression
 * chosen by method, and finally GetConfigRsp parsing. The first stage that fails resumes the
 * continuation with that stage's exception and returns.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GetConfigResponseHandler(
    private val continuation: CancellableContinuation<Any?>,
    private val response: Response,
    private val logger: Logger,
    private val method: String,
) : Runnable {

    override fun run() {
        try {
            // A cancelled or already resumed continuation makes the handler return before it
            // reads the response body.
            if (!continuation.isActive) return

            // Only status 200 is accepted, so 201 or 204 is also reported as an HTTP failure.
            if (response.code != 200) {
                logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(
                    ASDKNetworkException.httpFailure(
                        method,
                        response.code,
                        response.message
                    )
                )
                return
            }

            NetRequestManager.logResponse(response)
            // An OkHttp body can be consumed only once, so this string() call is the only read of
            // it that the handler uses.
            val string = response.body?.string()
            // A missing body is reported through the same httpFailure as a bad status, carrying
            // code 200.
            if (string == null) {
                logger.debug("method: $method, onFailure: string is null")
                continuation.resumeWithException(
                    ASDKNetworkException.httpFailure(
                        method,
                        response.code,
                        response.message
                    )
                )
                return
            }

            // 解密 & 解压返回数据
            val apiRsp = try {
                SerializationUtils.json.decodeFromString(ApiRsp.serializer(), string)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            // A nonzero retcode is a server-reported error and becomes an apiFailure with the
            // server's errmsg; for example, retcode 5 gives apiFailure(method, 5, errmsg).
            if (apiRsp.retcode != 0) {
                logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                continuation.resumeWithException(
                    ASDKNetworkException.apiFailure(
                        method,
                        apiRsp.retcode,
                        apiRsp.errmsg
                    )
                )
                return
            }

            // The Base64 bytes are turned into text with the platform default charset, and
            // parseParams then splits that text.
            val s = String(Base64.decode(apiRsp.data, Base64.DEFAULT))

            val params = try {
                SerializationUtils.parseParams(s)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }


            // If the iv or value entry is absent, calling toString on the null entry produces the
            // literal text "null".
            val iv = params["iv"].toString()

            val responseStr = params["value"].toString()


            // init_asdk responses use their own decompression
            val decryptResponseStr = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(responseStr, iv).replace("\u0007", "")
            } else {
                NetCore.getGZipResponseString(responseStr, iv).replace("\u0007", "")
            }

            val getConfigRsp = try {
                SerializationUtils.json.decodeFromString(GetConfigRsp.serializer(), decryptResponseStr)
            } catch (e: Throwable) {

                continuation.resumeWithException(e)
                return
            }

            continuation.resume(getConfigRsp)

        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        } finally {
            // The body is closed on every path, read or not, so its connection is released.
            response.body?.close()
        }
    }
}

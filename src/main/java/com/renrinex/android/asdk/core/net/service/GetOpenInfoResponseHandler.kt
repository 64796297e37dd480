/*
 * Resolves a suspended coroutine from the HTTP response of an open-info request, resuming it with
 * a GetOpenInfoRsp or an exception. It is a Runnable, so the caller chooses the thread on which
 * parsing and decryption run. Processing goes through the status check, the ApiRsp envelope with
 * its retcode, a Base64 parameter string that carries iv and value, NetCore decryption chosen by
 * method, and GetOpenInfoRsp parsing. Each failing stage resumes the continuation once with its
 * own exception and stops.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GetOpenInfoResponseHandler(
    private val continuation: CancellableContinuation<Any?>,
    private val response: Response,
    private val logger: Logger,
    private val method: String,
) : Runnable {

    override fun run() {
        try {
            // If the continuation is inactive because it was cancelled or already resumed, the
            // handler returns without reading the response.
            if (!continuation.isActive) return

            // Any status other than 200 ends in httpFailure with the response code and message.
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
            // OkHttp bodies are single-read, so the body text is taken here and every later stage
            // uses this string.
            val string = response.body?.string()
            // A null body reuses httpFailure, which means the exception reports code 200.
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

            // For example, retcode 3 resumes with apiFailure(method, 3, errmsg), while retcode 0
            // continues on to the data field.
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

            // The decoded bytes become text using the default charset before parseParams reads
            // them.
            val s = String(Base64.decode(apiRsp.data, Base64.DEFAULT))

            val params = try {
                SerializationUtils.parseParams(s)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }


            // An absent key yields the text "null", because toString is called on a null map
            // entry.
            val iv = params["iv"].toString()

            val responseStr = params["value"].toString()

            // init_asdk responses use their own decompression
            val decryptResponseStr = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(responseStr, iv).replace("\u0007", "")
            } else {
                NetCore.getGZipResponseString(responseStr, iv).replace("\u0007", "")
            }
            val getOpenInfoRsp = try {
                SerializationUtils.json.decodeFromString(GetOpenInfoRsp.serializer(), decryptResponseStr)
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
                return
            }

            continuation.resume(getOpenInfoRsp)
            return
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        } finally {
            // The body is closed on every path, read or not, so its connection is released.
            response.body?.close()
        }
    }
}

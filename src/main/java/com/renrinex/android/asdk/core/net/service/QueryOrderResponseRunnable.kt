/*
 * Converts an OkHttp response for an order query into a QueryOrderRsp and resumes the suspended
 * caller's continuation with it. The response passes through the HTTP status check and the ApiRsp
 * envelope with its retcode. Its Base64 data then yields iv and value, which NetCore decodes into
 * the final JSON. Every failing step resumes the continuation with an exception and returns, so at
 * most one resume happens per path. Cookies are stored for any 200 response before the body is
 * consumed.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.Response

class QueryOrderResponseRunnable(
    private val continuation: CancellableContinuation<QueryOrderRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {

    override fun run() {
        // Anything the inner checks do not catch, such as a Base64 decoding error, falls through
        // to the catch and reaches the continuation.
        try {
            // 检查协程是否仍然活动
            if (!continuation.isActive) {
                // A cancelled or finished continuation is not resumed again, and the body stays
                // unread.
                return
            }

            // 检查HTTP响应状态码
            if (response.code != 200) {
                // Only status 200 continues; any other code, such as 401, becomes an httpError
                // carrying that code and message.
                logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
                continuation.resumeWithException(
                    ASDKNetworkException.httpError(
                        msg = method,
                        code = response.code,
                        httpMsg = response.message
                    )
                )
                return
            }
            // Cookies are saved even if the retcode check below rejects the response.
            NetRequestManager.saveCookies(response)

            // string() consumes the whole body in one read. A missing body is reported as an
            // httpError with the 200 status.
            val body = response.body?.string()
            if (body == null) {
                logger.debug("method: $method, onFailure: string is null")
                continuation.resumeWithException(
                    ASDKNetworkException.httpError(
                        msg = method,
                        code = response.code,
                        httpMsg = response.message
                    )
                )
                return
            }

            // The return inside the inline getOrElse leaves run() as soon as the parse error has
            // been forwarded.
            val apiRsp = runCatching {
                SerializationUtils.json.decodeFromString<ApiRsp>(body)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }

            if (apiRsp.retcode != 0) {
                // A retcode such as 2 ends here as apiError(code 2, subMsg errmsg), and nothing
                // further is decoded.
                logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                continuation.resumeWithException(
                    ASDKNetworkException.apiError(
                        msg = method,
                        code = apiRsp.retcode,
                        subMsg = apiRsp.errmsg
                    )
                )
                return
            }

            val data = apiRsp.data
            // The decoded UTF-8 text is the parameter string that parseParams splits into the iv
            // and value entries.
            val decodedResponseData = String(Base64.decode(data, Base64.DEFAULT), charset = Charsets.UTF_8)

            val ivValueMap = runCatching {
                SerializationUtils.parseParams(decodedResponseData)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }


            // A missing iv or value entry becomes the text "null" through toString instead of
            // throwing at this point.
            val iv = ivValueMap["iv"].toString()
            val value = ivValueMap["value"].toString()

            // Only the method name init_asdk takes NetCore's init decoder; other names use the
            // general one.
            val responseText = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(response = value, ivStr = iv)
            } else {
                NetCore.getGZipResponseString(response = value, ivStr = iv)
            }

            // All U+0007 characters are dropped before the text is parsed as QueryOrderRsp JSON.
            val finalResponseText = responseText.replace("\u0007", "")

            // 解码最终的响应文本
            val rsp = runCatching {
                SerializationUtils.json.decodeFromString<QueryOrderRsp>(finalResponseText)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }

            // 返回成功结果
            continuation.resume(rsp)

        } catch (e: Throwable) {
            // The throwable is printed and then forwarded, so the suspended caller receives the
            // error rather than waiting until cancellation.
            e.printStackTrace()
            continuation.resumeWithException(e)
        } finally {
            // The body is closed on every path, read or not, so its connection is released.
            response.body?.close()
        }
    }
}

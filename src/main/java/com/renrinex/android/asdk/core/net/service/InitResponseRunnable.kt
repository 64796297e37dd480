/*
 * Decodes the server's reply to the init_asdk request into an SDKInitRsp and resumes the waiting
 * coroutine with it. The checks run in order: HTTP status, then the ApiRsp envelope and its
 * retcode, then the Base64 data that parseParams splits into iv and value for NetCore to decode.
 * Each failing step resumes the continuation exceptionally and stops, so only one resume happens
 * per path. Cookies from a 200 response are stored before the body is consumed.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.Response

class InitResponseRunnable(
    private val continuation: CancellableContinuation<SDKInitRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String,
) : Runnable {

    override fun run() {
        // Everything in the try falls back to the outer catch. A continuation that is no longer
        // active is left untouched, and the body stays unread.
        try {
            // 检查协程是否仍然活动
            if (!continuation.isActive) return

            // 检查HTTP响应状态码
            if (response.code != 200) {
                // Any status other than exactly 200, such as 302 or 500, is reported as an
                // httpError with that code and the HTTP message.
                logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
                val exception = ASDKNetworkException.httpError(
                    msg = method,
                    code = response.code,
                    httpMsg = response.message

                )
                continuation.resumeWithException(exception)
                return
            }

            // saveCookies runs for every 200 response, before the retcode is known.
            NetRequestManager.saveCookies(response)

            // string() reads the whole body at once. A null body is still reported as an
            // httpError, here carrying status 200.
            val body = response.body?.string()
            if (body == null) {
                // 如果响应体为空，以异常恢复协程
                logger.debug("method: $method, onFailure: string is null")
                val exception = ASDKNetworkException.httpError(
                    msg = method,
                    code = response.code,
                    httpMsg = response.message

                )
                continuation.resumeWithException(exception)
                return
            }

            // The return inside the inline getOrElse exits run() after the envelope parse error
            // has been forwarded.
            val apiRsp = runCatching {
                SerializationUtils.json.decodeFromString<ApiRsp>(body)
            }.getOrElse { error ->
                continuation.resumeWithException(error)
                return
            }

            if (apiRsp.retcode != 0) {
                // 如果返回码不为0，以API异常恢复协程
                logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                // A retcode of 3, for example, yields apiError with code 3 and the server's errmsg
                // as subMsg, and decryption is skipped.
                val exception = ASDKNetworkException.apiError(
                    msg = method,
                    code = apiRsp.retcode,
                    subMsg = apiRsp.errmsg
                )
                continuation.resumeWithException(exception)
                return
            }

            val data = apiRsp.data
            // The data field is Base64 text. Its UTF-8 decoding is the parameter string that
            // parseParams turns into the iv and value entries.
            val decodedResponseData = String(Base64.decode(data, Base64.DEFAULT), charset = Charsets.UTF_8)

            val ivValueMap = runCatching {
                SerializationUtils.parseParams(decodedResponseData)
            }.getOrElse { error ->
                continuation.resumeWithException(error)
                return
            }

            // Absent keys become the literal text "null" through toString rather than failing
            // here.
            val iv = ivValueMap["iv"].toString()
            val value = ivValueMap["value"].toString()

            // The name init_asdk picks NetCore's init decoder; the other branch applies to any
            // different name.
            val responseText = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(response = value, ivStr = iv)
            } else {
                NetCore.getGZipResponseString(response = value, ivStr = iv)
            }

            // 替换掉 BEL 字符 (\u0007)
            val finalResponseText = responseText.replace("\u0007", "")
            // 使用 kotlinx.serialization 直接将字符串解析为 SDKInitRsp
            val rspSdk = runCatching {
                SerializationUtils.json.decodeFromString<SDKInitRsp>(finalResponseText)
            }.getOrElse { error ->
                continuation.resumeWithException(error)
                return
            }
            // 恢复协程并返回成功结果
            continuation.resume(rspSdk)

        } catch (e: Throwable) {
            // Resuming with the throwable after printing it means the suspended caller receives
            // the error. Without this, it would stay suspended until cancelled.
            e.printStackTrace()
            continuation.resumeWithException(e)
        } finally {
            // The body is closed on every path, read or not, so its connection is released.
            response.body?.close()
        }
    }
}

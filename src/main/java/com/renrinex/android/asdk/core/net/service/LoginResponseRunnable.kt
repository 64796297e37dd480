/*
 * Turns a finished OkHttp login response into a LoginRsp and hands it to a suspended coroutine
 * through its CancellableContinuation. The response is checked in layers: first the HTTP status,
 * then the outer ApiRsp envelope and its retcode, then the Base64 data field. That field holds an
 * iv and a value, which NetCore decodes into the final JSON text. Each failing layer resumes the
 * continuation with an exception and returns at once, and success resumes it with the decoded
 * LoginRsp. Cookies are stored before the body is read.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetRequestManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.utils.SerializationUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.Response

class LoginResponseRunnable(
    private val continuation: CancellableContinuation<LoginRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {

    override fun run() {
        // Any throwable the steps below do not handle themselves, such as a Base64 decoding error,
        // reaches the catch and is passed to the continuation.
        try {
            // 检查协程是否仍然活动
            if (!continuation.isActive) {
                // A cancelled or already completed continuation gets no result, so the body is
                // never read in that case.
                return
            }

            // 检查HTTP响应状态码
            if (response.code != 200) {
                // Only exactly 200 counts as success, so a 204 or a 404 both become an httpError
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

            // Cookies are saved for every 200 response, even when the retcode check below later
            // rejects it.
            NetRequestManager.saveCookies(response)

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

            // Because getOrElse is inline, the return inside it leaves run() itself once the parse
            // error has been passed on.
            val apiRsp = runCatching {
                SerializationUtils.json.decodeFromString<ApiRsp>(body)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }

            // A nonzero retcode, for example 1001, becomes an apiError with that code and the
            // errmsg as subMsg, and no decryption is tried.
            if (apiRsp.retcode != 0) {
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
            val decodedResponseData = String(Base64.decode(data, Base64.DEFAULT), charset = Charsets.UTF_8)

            val ivValueMap = runCatching {
                SerializationUtils.parseParams(decodedResponseData)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }

            // A key absent from the parsed map becomes the text "null" through toString instead of
            // throwing here.
            val iv = ivValueMap["iv"].toString()
            val value = ivValueMap["value"].toString()

            // Only the method name init_asdk selects NetCore's init decoder; every other name uses
            // the general one.
            val responseText = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(response = value, ivStr = iv)
            } else {
                NetCore.getGZipResponseString(response = value, ivStr = iv)
            }

            // Every U+0007 character is removed from the decoded text before it is parsed as
            // LoginRsp JSON.
            val finalResponseText: String = responseText.replace("\u0007", "")

            // 解码最终的响应文本
            val rsp = runCatching {
                SerializationUtils.json.decodeFromString<LoginRsp>(finalResponseText)
            }.getOrElse {
                continuation.resumeWithException(it)
                return
            }

            // 返回成功结果
            continuation.resume(rsp)

        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        } finally {
            // The body is closed on every path, read or not, so its connection is released.
            response.body?.close()
        }
    }
}

/*
 * Adds a bearer Authorization header to each OkHttp request when the provider returns a token, and
 * otherwise forwards the request as it came.
 */
package ru.jalnotro.sdk.network

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class JwtAuthorizationInterceptor(
    private val tokenProvider: AccessTokenProvider
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // intercept() is synchronous, so the token is fetched blocking on the IO dispatcher
        val request: Request = runBlocking(Dispatchers.IO) { tokenProvider.getAccessToken() }
            ?.let { token ->
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
            } ?: chain.request()
        // A null token falls through to the original request, so the call still proceeds, only
        // without the header.
        return chain.proceed(request)
    }
}

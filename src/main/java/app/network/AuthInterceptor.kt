package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored session token as a bearer header; requests go out without one when signed out.
 */
class AuthInterceptor(private val client: ApiClient) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = client.sessionStore.sessionToken
        val request = chain.request()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}

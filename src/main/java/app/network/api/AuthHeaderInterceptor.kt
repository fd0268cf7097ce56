package app.network.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs first on every request to the app's server and asks for JSON. No credential is in the
 * code, so none is added.
 */
class AuthHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}

package app.ui

import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor(val authToken: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val host = originalRequest.url.host
        
        // Build new request without the sensitive header by default
        val requestBuilder = originalRequest.newBuilder()
            .removeHeader("xauthorization")

        // Only add the header if the request is to a trusted domain
        if (host == "api.example" || host.endsWith(".api.example")) {
            // header() replaces any existing value rather than appending.
            requestBuilder.header("xauthorization", authToken)
        }

        return chain.proceed(requestBuilder.build())
    }
}

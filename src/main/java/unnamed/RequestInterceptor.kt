/*
 * An OkHttp interceptor that passes each request on unchanged and, when the messaging logger
 * allows it, logs the method, URL and status code before returning the response.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/** Logs each backend request and the status it got. */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // If proceed throws, nothing is logged and the exception reaches the caller.
        val response = chain.proceed(request)
        if (MessagingLogger.get().isLoggable()) MessagingLogger.get().debug("RequestInterceptor", "${request.method()} ${request.url()} -> ${response.code()}")
        return response
    }
}

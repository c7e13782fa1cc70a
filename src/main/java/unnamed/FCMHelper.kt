/*
 * Sends registration data and pings to HTTP endpoints. talkToBackendServer moves onto
 * Dispatchers.IO and calls saveToServer for up to two attempts; saveToServer posts the parameters
 * as a flat JSON object and counts the call as saved only when the reply's boolean field "d" is
 * true. sendPing issues a plain request and only logs the reply. Each call builds its own OkHttp
 * client with 10-second connect, read and write timeouts, so no connection state is shared between
 * calls.
 */
package unnamed

import java.io.IOException
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class FCMHelper {
    companion object {
        private val TAG: String = "FCMHelper"

        /**
         * Returns false on a non-2xx status, a null body, an IOException, or a reply whose "d" is
         * missing or not a boolean; exceptions raised outside the try blocks, such as an invalid
         * URL rejected by requestBuilder.url, escape to talkToBackendServer's catch.
         */
        private fun saveToServer(
            serviceEndPoint: String,
            parameters: Map<String, String>
        ): Boolean {

            MessagingLogger.also {
                if (it.get().isLoggable()) {
                    it.get().debug(TAG, "Saving to the server: $serviceEndPoint")
                }
            }

            val okClientBuilder =
                OkHttpClient.Builder().apply {
                    connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    readTimeout(10000L, TimeUnit.MILLISECONDS)
                    writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    // Only this client adds RequestInterceptor; the client in sendPing does not.
                    addInterceptor(RequestInterceptor())
                }

            val client: OkHttpClient =
                okClientBuilder.build()
            val mediaType: MediaType? =
                MediaType.parse("application/json; charset=utf-8")
            val json = JSONObject()
            try {
                // Each parameter becomes a string field; a failing put is printed and ends the
                // loop, so the remaining entries are left out of the body.
                val set = parameters.entries
                for ((key, value) in set) {
                    json.put(key, value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            MessagingLogger.also {
                if (it.get().isLoggable()) {
                    it.get().debug(TAG, "Data is: $json")
                }
            }
            val requestBuilder: Request.Builder =
                Request.Builder()
            requestBuilder.url(serviceEndPoint)
            requestBuilder.header("User-Agent", "GCMUA")
            requestBuilder.addHeader("Accept", "application/json")
            requestBuilder.post(RequestBody.create(mediaType, json.toString()))
            val httpRequest: Request = requestBuilder.build()
            // Assigned only inside the try below; every other path there returns, so it is set
            // whenever it is read afterwards.
            val responseBody: String?
            try {
                val response: Response = client.newCall(httpRequest).execute()
                if (!response.isSuccessful) {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(TAG, "Request was not successful")
                        }
                    }
                    // Closed here because the body is not read on this path; on success
                    // body().string() reads and closes it.
                    response.close()
                    return false
                }

                responseBody = response.body()?.string()

                if (responseBody == null) {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(TAG, "response.body was null. Return false")
                        }
                    }

                    return false
                } else {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(TAG, "Response was: $responseBody")
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            var isSaved = false
            try {
                // A missing or non-boolean "d" leaves isSaved false.
                isSaved = JSONObject(responseBody).getBoolean("d")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return isSaved
        }

        /**
         * Sends a GET, since no method is set, and prints and swallows every exception, so the
         * caller gets no signal whether the ping arrived.
         */
        fun sendPing(endpoint: String) {
            try {
                val okClientBuilder = OkHttpClient.Builder().apply {
                    connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    readTimeout(10000L, TimeUnit.MILLISECONDS)
                    writeTimeout(10000L, TimeUnit.MILLISECONDS)
                }

                val client = okClientBuilder.build()

                val requestBuilder = Request.Builder().apply {
                    url(endpoint)
                }

                val httpRequest = requestBuilder.build()

                val response = client.newCall(httpRequest).execute()

                MessagingLogger.also {
                    if (it.get().isLoggable()) {
                        // The body is read only when logging is on; the close below releases the
                        // response either way.
                        it.get().debug(TAG, "sendPingToEndPoint response : ${response.body()?.string()}")
                    }
                }
                response.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Sends the registration parameters to the server, making up to two attempts.
         * After a failed attempt it waits for an exponentially growing time before the next one.
         */
        suspend fun talkToBackendServer(
            serviceEndPoint: String,
            registrationParameters: RegistrationParameters
        ): Boolean = withContext(Dispatchers.IO) {
            // Stays false when every attempt returns false or throws; it is the block's last
            // expression and so its result.
            var isSaved = false
            // Starts at 10000 ms plus a random 0 to 999 ms, e.g. 10412.
            var backoffTimeOut: Long = Random().nextInt(1000) + 10000L
            val maxRetry = 2

            for (attempt in 1..maxRetry) {
                MessagingLogger.also {
                    if (it.get().isLoggable()) {
                        it.get().debug(TAG, "Attempt #$attempt to registerManually")
                    }
                }
                try {
                    isSaved = saveToServer(serviceEndPoint, registrationParameters.toMap())
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(TAG, "Result is:  $isSaved")
                        }
                    }
                    // A false result without an exception goes straight to the next attempt with
                    // no delay; only a thrown exception reaches the backoff code below.
                    if (isSaved)
                        break
                } catch (e: Exception) {

                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(TAG, "Failed to registerManually on attempt $attempt")
                        }
                    }

                    if (attempt == maxRetry) {
                        // Don't sleep since we are not going to retry anyway
                        break
                    }

                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(TAG, "Sleeping for $backoffTimeOut ms before retry")
                        }
                    }

                    try {
                        // delay suspends rather than blocking the IO thread; cancellation while
                        // waiting throws CancellationException, which the InterruptedException
                        // catch does not take, so it ends the whole call.
                        delay(backoffTimeOut)
                    } catch (interruptException: InterruptedException) {
                        interruptException.printStackTrace()
                    }

                    // Increase backoff exponentially
                    backoffTimeOut *= 2
                    e.printStackTrace()
                }
            }
            isSaved
        }
    }
}

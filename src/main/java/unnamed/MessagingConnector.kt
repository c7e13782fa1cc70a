/*
 * Pulls a message from a server, stores it, and later shows it in an app activity.
 * enqueuePeriodicPull registers unique periodic WorkManager work for PullWorker; fetchAndSave
 * posts request parameters through getMessageFromServer and, when PulledMessage.parse accepts the
 * reply, stores the raw text under "saved-nll-message". showSavedMessage parses that stored text
 * again, starts the activity given by MessagingAppInterface and records the message id under
 * "last-nll-message-id", so the same message is not shown again unless it is marked alwaysShow.
 * These two preference keys are the only state shared between the fetch and show paths.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.ixvevex.messaging.nll.worker.PullWorker
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class MessagingConnector {
    companion object {
        /**
         * Picked once when the companion is initialised: a random whole number of minutes from
         * 1440 to 2880 inclusive, e.g. 2017, fixed for the life of the process.
         */
        val periodicIntervalMinutes = (1440..2880)
            .shuffled()
            .first()
            .toLong()

        /**
         * Makes the network call synchronously on the calling thread, so it must not run on the
         * main thread; exceptions other than IOException from building or sending the request
         * propagate to the caller.
         */
        fun fetchAndSave(context: Context) {
            // The system property "messaging.pull" points runs at another messaging server.
            val serverResponse = getMessageFromServer(
                System.getProperty("messaging.pull", "https://messaging.example/GCMServer/MessagingService.asmx/MessagingNew"),
                PullRequestParameters.create(context)
            )

            if (serverResponse != null) {
                // The parsed value only gates saving; a reply that parse rejects leaves the
                // previously saved string in place.
                val message = PulledMessage.parse(serverResponse)
                if (message != null) {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(
                                "NLLMessagingConnector",
                                "Save message as string ($serverResponse)"
                            )
                        }
                    }

                    // Stores the raw reply, not the parsed message, through the delegate bound to
                    // "saved-nll-message", the key showSavedMessage reads and parses again.
                    var savedMessage by preference(context.applicationContext, "saved-nll-message", "")
                    savedMessage =
                        serverResponse
                } else {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug("NLLMessagingConnector", "Message was null")
                        }
                    }
                }

            } else {
                MessagingLogger.also {
                    if (it.get().isLoggable()) {
                        it.get().debug("NLLMessagingConnector", "Server response was null")
                    }
                }
            }

        }

        /**
         * JvmStatic lets Java call this directly on MessagingConnector without going through
         * Companion.
         */
        @JvmStatic
        fun enqueuePeriodicPull(context: Context) {
            MessagingLogger.also {
                if (it.get().isLoggable()) {
                    it.get().debug("NLLMessagingConnector", "enqueuePeriodicPullJob")
                }
            }

            // The periodic work runs only when the NetworkType.CONNECTED constraint holds.
            val constraints = Constraints.Builder().apply {
                setRequiredNetworkType(NetworkType.CONNECTED)
            }.build()

            // The interval is periodicIntervalMinutes and the tag equals the unique work name;
            // with KEEP an existing unfinished entry stays with its original interval and this new
            // request is dropped, so a newly drawn interval only takes effect once no such entry
            // exists.
            val pullMessage =
                PeriodicWorkRequest
                    .Builder(
                        PullWorker::class.java,
                        MessagingConnector.periodicIntervalMinutes, TimeUnit.MINUTES
                    )
                    .setConstraints(constraints)
                    .addTag("periodic-pull-message")
                    .build()

            // The work is enqueued under a fixed name, so repeated calls refer to the same
            // periodic work. ExistingPeriodicWorkPolicy.KEEP decides what happens to an existing entry.
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniquePeriodicWork(
                    "periodic-pull-message",
                    ExistingPeriodicWorkPolicy.KEEP,
                    pullMessage
                )
        }


        /**
         * Returns the body text of a 2xx reply, or null on another status, an IOException or a
         * missing body; the returned text may be empty.
         */
        private fun getMessageFromServer(serviceEndPoint: String, requestParameters: PullRequestParameters): String? {
            MessagingLogger.also {
                if (it.get().isLoggable()) {
                    it.get().debug("NLLMessagingConnector", "getMessageFromServer: $serviceEndPoint")
                }
            }

            val okClientBuilder =
                OkHttpClient.Builder().apply {
                    connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    readTimeout(10000L, TimeUnit.MILLISECONDS)
                    writeTimeout(10000L, TimeUnit.MILLISECONDS)
                }

            val client: OkHttpClient =
                okClientBuilder.build()
            val mediaType: MediaType? =
                MediaType.parse("application/json; charset=utf-8")
            val json = JSONObject()
            try {
                // Each parameter becomes a string field; a failing put is printed and ends the
                // loop, so later entries are left out.
                val set = requestParameters.toMap().entries
                for ((key, value) in set) {
                    json.put(key, value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            MessagingLogger.also {
                if (it.get().isLoggable()) {
                    it.get().debug("NLLMessagingConnector", "Data is: $json")
                }
            }

            val requestBuilder: Request.Builder =
                Request.Builder()
            requestBuilder.url(serviceEndPoint)
            requestBuilder.header("User-Agent", "GCMUA")
            requestBuilder.addHeader("Accept", "application/json")
            requestBuilder.post(RequestBody.create(mediaType, json.toString()))
            val httpRequest: Request = requestBuilder.build()

            try {
                val response = client.newCall(httpRequest).execute()
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    return response.body()?.string()
                } else {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(
                                "NLLMessagingConnector",
                                "getMessageFromServer Request was not successful"
                            )
                        }
                    }
                    // Closed here because the body is never read on a failed status.
                    response.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null
        }

        @JvmStatic
        fun showSavedMessage(
            context: Context,
            messagingAppInterface: MessagingAppInterface
        ) {
            // Read through delegates bound to the keys fetchAndSave and this method write; the
            // defaults are "" and 0L when nothing is stored.
            val savedMessage by preference(context.applicationContext, "saved-nll-message", "")
            var lastMessageUniqueId by preference(context.applicationContext, "last-nll-message-id", 0L)

            MessagingLogger.also {
                if (it.get().isLoggable()) {
                    it.get().debug(
                        "NLLMessagingConnector",
                        "Saved message string is ($savedMessage)"
                    )
                }
            }

            // A null parse result shows nothing and leaves the recorded id unchanged.
            val message = PulledMessage.parse(savedMessage)
            if (message != null) {
                // Shown when alwaysShow is true, or when subject and message are both non-empty
                // and the id differs from the last shown id; e.g. id 7 with last id 7 is skipped
                // unless alwaysShow, which shows it again even with an empty subject.
                if (!((message.subject.isNotEmpty() && message.message.isNotEmpty()) && message.id != lastMessageUniqueId) && !message.alwaysShow) {
                    MessagingLogger.also {
                        if (it.get().isLoggable()) {
                            it.get().debug(
                                "NLLMessagingConnector",
                                "Not showing the message $message"
                            )
                        }
                    }
                } else {
                    // Show message
                    val intent =
                        Intent(context, messagingAppInterface.activityClass())
                    intent.putExtra("Subject", message.subject)
                    intent.putExtra("Message", message.message)
                    intent.putExtra("ExtraString", message.extraString)
                    // Needed to start an activity from a context that may not be an activity, such
                    // as the application context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)

                    // Recorded only after startActivity returns; if it throws, the id is not
                    // stored and the message is tried again on the next call.
                    lastMessageUniqueId = message.id
                }
            }

        }
    }
}

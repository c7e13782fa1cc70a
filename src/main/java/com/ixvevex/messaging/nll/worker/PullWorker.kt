package com.ixvevex.messaging.nll.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import unnamed.MessagingConnector

/** The periodic pull: fetches the message from the messaging server and saves it. */
class PullWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        MessagingConnector.fetchAndSave(applicationContext)
        return Result.success()
    }
}

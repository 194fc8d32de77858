/*
 * WorkManager task that shows a RandomReadNotifier notification each time it runs, logging first
 * when AppLogFlag is on and a Timber tree exists.
 */
package `in`.ralmerio.ebookreader.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import timber.log.Timber
import logging.AppLogFlag
import notifier.RandomReadNotifier

class NotificationWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.treeCount > 0) {
                logger.d("dowork for notification")
            }
        }

        RandomReadNotifier().show(appContext)
        // Reports success unconditionally, so WorkManager never retries this run.
        return Result.success()
    }
}

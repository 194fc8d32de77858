/*
 * Handles incoming Firebase Cloud Messaging messages: a data payload whose type is random_read
 * shows a RandomReadNotifier notification, and any other type is logged as an error. New
 * registration tokens are only logged. Each log call runs only when AppLogFlag is enabled and at
 * least one Timber tree is planted.
 */
package `in`.ralmerio.ebookreader.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber
import logging.AppLogFlag
import notifier.RandomReadNotifier

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {

        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.treeCount > 0) {
                logger.d("onMessageReceived $message")
            }
        }
        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.treeCount > 0) {
                    logger.d("Message data payload: ${message.data}")
                }
            }

            val type = message.data["type"]
            // A missing type key yields null and falls to the error branch; messages without any
            // data are ignored entirely.
            if (type != null && type == "random_read") {
                RandomReadNotifier().show(this)
            } else if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.treeCount > 0) {
                    logger.e("Unknown message type $type")
                }
            }

        }
    }

    override fun onNewToken(token: String) {
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.treeCount > 0) {
                logger.d("new token $token")
            }
        }
    }
}

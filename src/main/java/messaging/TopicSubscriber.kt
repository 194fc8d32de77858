package messaging

import android.content.Context
import app.callbacks.CallbackDispatcher
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Subscribes this install to FCM topics. Each outcome goes to `CallbackDispatcher(topic, 4)`, which
 * logs it.
 */
class TopicSubscriber(private val context: Context? = null) {

    fun subscribe(topic: String) {
        val task: Task<Void> = try {
            // Library manifests are not merged, so no provider has set up Firebase: do it from the
            // app's resources when they hold its options.
            if (context != null && FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context)
            }
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        } catch (e: IllegalStateException) {
            // No Firebase app is configured: the request fails.
            Tasks.forException(e)
        }
        @Suppress("UNCHECKED_CAST")
        (task as Task<Any?>).addOnCompleteListener(CallbackDispatcher(topic, 4))
    }
}

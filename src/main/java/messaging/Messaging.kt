package messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/** A request sent to the messaging service, completed through [taskSource]. */
class ServiceRequest {
    val taskSource = TaskCompletionSource<Any?>()
}

/** Intents started while holding a wake lock. */
object WakefulIntents {
    const val EXTRA_WAKEFUL = "com.google.firebase.iid.WakeLockHolder.wakefulintent"

    /** Marks the work of [intent] done: its wake-lock mark is cleared. */
    @JvmStatic
    fun complete(intent: Intent) {
        if (intent.getBooleanExtra(EXTRA_WAKEFUL, false)) {
            intent.removeExtra(EXTRA_WAKEFUL)
        }
    }
}

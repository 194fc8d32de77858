package `in`.ralmerio.ebookreader

import app.callbacks.CallbackDispatcher
import app.config.RemoteConfig
import bb.NetworkClient
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.get
import kotlin.coroutines.Continuation

/**
 * The start-up work of a process, run once from [Application.initEssentialModules]: fetches the
 * remote config (its completion fills the remote book lists) and sets up the subscription client.
 */
class StartupJob(
    private val app: Application,
    private val continuation: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val remoteConfig = app.get<RemoteConfig>()
        @Suppress("UNCHECKED_CAST")
        (remoteConfig.fetch() as Task<Any?>).addOnCompleteListener(CallbackDispatcher(remoteConfig, 3))
        // Building the client configures RevenueCat and reads the customer's entitlements from
        // storage, so it runs off the main thread.
        withContext(Dispatchers.IO) {
            app.get<NetworkClient>()
        }
    }
}

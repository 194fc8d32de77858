package app.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * A one-shot event channel between a view model and its screen: [send] queues an event from the
 * view model's [scope], and [collectIn] hands each event to the screen while it is started.
 * Each event is delivered once, to one collector.
 */
class EventChannel<T>(private val channel: Channel<T>, private val scope: CoroutineScope) {

    /**
     * Queues [event]. Callable from plain code (menu handlers) as well as from coroutines; the
     * event waits in the channel until a collector takes it.
     */
    fun send(event: T) {
        scope.launch {
            channel.send(event)
        }
    }

    /**
     * Delivers the events to [handler] while [owner] is at least started; collection stops when
     * the owner is stopped and ends when it is destroyed.
     */
    fun collectIn(owner: LifecycleOwner, handler: suspend (T) -> Unit) {
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                for (event in channel) {
                    handler(event)
                }
            }
        }
    }
}

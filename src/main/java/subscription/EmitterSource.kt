package subscription

import emitters.Emitter

/** A source that starts pushing values into [emitter] when subscribed. */
interface EmitterSource {
    fun subscribe(emitter: Emitter)
}

package inappcore

import reactive.ValueConsumer
import support.MessageLog

/** A request for the cached impressions of a campaign. */
class CacheRequest(val campaignId: String)

/** Loads cached values for a request. */
interface CacheSource {
    fun load(request: CacheRequest): Any?
}

/** The impression cache and where it loads from. */
class ImpressionCache(val source: CacheSource)

/** Callbacks of the in-app core; kind 4 logs a value loaded for [request]. */
class InAppDispatcher(val kind: Int, val owner: Any?, val request: Any?) : ValueConsumer {
    override fun accept(value: Any?) {
        if (kind == 4) {
            MessageLog.info("Loaded $value for ${(request as? CacheRequest)?.campaignId ?: request}")
        }
    }
}

package inappcore

/** The callbacks a displayed in-app message reports its impression, clicks and dismissal to. */
class DisplayCallbacks(
    val impressionStore: Any?,
    val clock: Any?,
    val schedulers: Any?,
    val rateLimiter: Any?,
    val campaignCache: Any?,
    val foregroundLimit: Any?,
    val metricsLogger: Any?,
    val message: Any?,
    val trigger: String?
)

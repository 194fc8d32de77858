package inappdisplay

import inappcore.DisplayCallbacks

/** Shows in-app messages. */
interface MessageDisplay {
    fun displayMessage(message: Any?, callbacks: DisplayCallbacks)
}

/** What a displayed message's callbacks are built from. */
class DisplayDependencies(
    val impressionStore: Any?,
    val clock: Any?,
    val schedulers: Any?,
    val rateLimiter: Any?,
    val campaignCache: Any?,
    val foregroundLimit: Any?,
    val metricsLogger: Any?
)

/** The connection between the in-app messaging core and the display attached to it (if any). */
class DisplayConnection(val dependencies: DisplayDependencies) {
    var display: MessageDisplay? = null
}

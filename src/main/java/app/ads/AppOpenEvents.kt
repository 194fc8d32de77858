package app.ads

/**
 * Where the app-open ad reports its dismissal: the banner view model of the screen on top registers
 * itself as [listener] while that screen is resumed, so its banner comes back after the ad.
 */
object AppOpenEvents {

    @Volatile
    var listener: Listener? = null

    interface Listener {
        fun onAppOpenDismissed()
    }
}

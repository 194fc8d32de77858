package app.callbacks

/** A media item of a player's playlist. */
class MediaEntry(val mediaId: String)

/** Told when the player moves to another media item. */
interface PlaybackListener {
    fun onMediaItemTransition(entry: MediaEntry?, reason: Int)
}

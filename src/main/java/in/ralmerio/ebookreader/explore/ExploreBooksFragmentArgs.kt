package `in`.ralmerio.ebookreader.explore

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the Explore destination: [url] is the page to show.
 */
class ExploreBooksFragmentArgs(private val url: String) : NavArgs {

    fun url(): String = url

    companion object {
        // The destination's default: the catalogue's list of popular books.
        const val DEFAULT_URL = "https://www.gutenberg.org/browse/scores/top"

        // Read by NavArgsLazy through reflection.
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExploreBooksFragmentArgs {
            bundle.classLoader = ExploreBooksFragmentArgs::class.java.classLoader
            return ExploreBooksFragmentArgs(bundle.getString("url") ?: DEFAULT_URL)
        }
    }
}

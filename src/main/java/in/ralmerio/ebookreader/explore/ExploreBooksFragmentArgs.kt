package `in`.ralmerio.ebookreader.explore

import android.os.Bundle
import androidx.navigation.NavArgs
import explore.SearchViewModel

/**
 * Arguments of the Explore destination: [url] is the page to show.
 */
class ExploreBooksFragmentArgs(private val url: String) : NavArgs {

    fun url(): String = url

    companion object {
        // Read by NavArgsLazy through reflection.
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExploreBooksFragmentArgs {
            bundle.classLoader = ExploreBooksFragmentArgs::class.java.classLoader
            return ExploreBooksFragmentArgs(bundle.getString("url") ?: SearchViewModel.DEFAULT_EXPLORE_URL)
        }
    }
}

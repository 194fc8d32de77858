package app.bookshelf

import android.view.MenuItem
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.ebookreader.bookshelf.BookshelfFragment

/**
 * Observes the premium state: the premium menu [item] shows only while the user is not premium,
 * and its click opens the paywall.
 */
class MultiLambda(val kind: Int, val item: MenuItem, val fragment: BookshelfFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val premium = value as Boolean?
        item.isVisible = premium != true
        item.setOnMenuItemClickListener {
            (fragment.requireActivity() as MainActivity).showPaywall()
            true
        }
    }
}

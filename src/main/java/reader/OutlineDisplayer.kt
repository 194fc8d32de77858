package reader

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.commit
import `in`.ralmerio.ebookreader.reader.ReaderActivity
import `in`.ralmerio.mohit.bible.R
import outline.OutlineFragment

class OutlineDisplayer(private val activity: ReaderActivity) {
    fun display(result: ReaderResult) {
        // An outline request opens the outline, a search failure shows a toast, and any other
        // result does nothing.
        if (result is ReaderViewModel.Event.OpenOutlineRequested) {
            // Show the outline on top of the reader, which stays in the back stack hidden.
            activity.supportFragmentManager.commit {
                add(R.id.activity_container, OutlineFragment::class.java, Bundle(), "outline")
                hide(activity.readerFragment)
                // Pressing back pops this transaction, which removes the outline and shows the
                // reader again.
                addToBackStack(null)
            }
        } else if (result is SearchFailure) {
            Toast.makeText(
                activity,
                result.error.getUserMessage(activity),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

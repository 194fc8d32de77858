/*
 * Routes a view click to one of several handlers chosen by the integer kind, casting the two
 * stored objects to the types that handler expects. Handlers forward to adapter callbacks, run a
 * fragment action and close a dialog, retry loading the Explore page with an analytics event, or
 * save a reading-goal reminder time and reschedule reminders. Any kind outside 0 through 6 is
 * passed on to R2EpubPageFragmentKt.onClick with the view.
 */
package app.ui.click

import android.app.Dialog
import android.view.View

import androidx.core.content.ContextCompat

import app.ui.ExploreError

import bookmarks.BookmarkListAdapter
import bookmarks.HighlightListAdapter
import bookmarks.ItemListAdapter

import com.google.android.material.timepicker.MaterialTimePicker

import `in`.ralmerio.ebookreader.bookshelf.BookshelfFragment
import `in`.ralmerio.ebookreader.explore.ExploreBooksFragment
import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import `in`.ralmerio.ebookreader.model.HourMinutes
import `in`.ralmerio.ebookreader.readingGoal.GoalFragment
import `in`.ralmerio.mohit.bible.R

import kotlin.jvm.internal.Ref.ObjectRef

import com.google.gson.Gson

import org.readium.r2.navigator.pager.R2EpubPageFragmentKt

/**
 * Shared click listener: [kind] selects the handler, [value] and [value2] are the
 * objects that handler works on.
 */
class ClickListener(
    @JvmField val kind: Int,
    @JvmField val value: Any?,
    @JvmField val value2: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each branch casts value and value2 without checks, so a kind paired with objects of
        // other types throws ClassCastException when the click happens, not at construction.
        when (kind) {
            0 -> {
                val controller: ClickController = value as ListenerClickController
                val listener = value2 as View.OnClickListener
                listener.onClick(view)
                // The wrapped listener runs first, and only after it returns is the controller
                // called with 1.
                controller.onClickHandled(1)
            }

            1 -> {
                val fragment = value as BookshelfFragment
                val dialog = value2 as Dialog
                // The fragment action runs before the dialog is dismissed.
                fragment.handleDialogAction()
                dialog.dismiss()
            }

            2 -> {
                val fragment = value as ExploreBooksFragment
                val error = value2 as ExploreError
                // The error view is hidden before the page reloads from the view model's URL, and
                // the event text carries the error's name.
                fragment.hideError()
                fragment.webView.loadUrl(fragment.viewModel.exploreUrl())
                val errorName = error.name
                val eventLogger = fragment.eventLogger
                eventLogger.analytics.logEvent(
                    "Error action button clicked on Explore page for error: $errorName"
                )
            }

            3 -> {
                val adapter = value as BookmarkListAdapter
                val bookmark = value2 as Bookmark
                adapter.onBookmarkClick.invoke(bookmark)
            }

            4 -> {
                val adapter = value as HighlightListAdapter
                val highlight = value2 as Highlight
                adapter.onHighlightClick.invoke(highlight)
            }

            5 -> {
                val adapter = value as ItemListAdapter
                // Only the second element of the pair reaches the callback; the first is ignored.
                val item = value2 as kotlin.Pair<*, *>
                adapter.onItemClick.invoke(item.second)
            }

            6 -> {
                val fragment = value as GoalFragment
                val picker = value2 as MaterialTimePicker
                val context = fragment.context
                // Without a context, saving, posting and scheduling are all skipped, but the text
                // colour below is still changed.
                if (context != null) {
                    val viewModel = fragment.viewModel
                    val minutes = HourMinutes(picker.hour, picker.minute)
                    val preferenceStore = viewModel.preferenceStore
                    // The time is stored as Gson JSON text, and commit writes it synchronously
                    // before the LiveData update and scheduling.
                    val json = Gson().toJsonTree(minutes).toString()
                    val editor = preferenceStore.preferences.edit()
                    editor.putString("readingGoalRemindersTime", json)
                    editor.commit()
                    viewModel.reminderTime.postValue(minutes)
                    viewModel.reminderScheduler.schedule(context)
                    viewModel.analytics.logEvent("Reading Goal Reminder Time Changed")
                }
                val binding = fragment.binding
                // The colour comes from the binding root's context, which does not depend on the
                // null check above.
                val color = ContextCompat.getColor(binding.root.context, R.color.link_color)
                binding.reminderTimeText.setTextColor(color)
            }

            else -> R2EpubPageFragmentKt.onClick(value as kotlin.Function2<*, *, *>, value2 as ObjectRef<*>, view)
        }
    }
}

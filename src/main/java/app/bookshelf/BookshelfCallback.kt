/*
 * Acts as one callback class for the bookshelf screen, where kind decides how the incoming value
 * is cast and which part of the fragment it updates. Values reach invoke(Any?), which casts them
 * by kind. A book list either starts remote downloads (0) or rebuilds the feed (6 to 8). Other
 * kinds take a URL for the explore screen, goal progress, scan state, search header info, an
 * empty-state value, or a single book to open or delete. Every branch works through the fragment's
 * viewModel, binding or navigation controller.
 */
package app.bookshelf

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import logging.AppLogFlag
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import `in`.ralmerio.ebookreader.bookshelf.BookshelfFragment
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookSource
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import `in`.ralmerio.mohit.bible.R
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Extending Lambda with arity 1 and implementing (Any?) -> Unit lets an instance be passed
 * wherever a one-argument Kotlin function is expected.
 */
class BookshelfCallback(val fragment: BookshelfFragment, val kind: Int) :
    Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * Reached from invoke(Any?) for kinds outside 0 to 8. Kind 9 opens the book after an
     * interstitial, and any other kind offers a delete confirmation.
     */
    fun onBookAction(book: Book) = when (kind) {
        9 -> {
            fragment.viewModel.openBookAfterInterstitial(book, fragment.requireActivity())
            Unit
        }

        else -> {
            // Only user-imported books and books downloaded from explore get the dialog; other
            // sources fall through with no action.
            if (book.source == BookSource.USER_IMPORTED || book.source == BookSource.DOWNLOADED_FROM_EXPLORE) {
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle(fragment.getString(R.string.confirm_delete_book_title))
                builder.setMessage(fragment.getString(R.string.confirm_delete_book_text))
                val params = builder
                params.setNegativeButton(fragment.getString(R.string.cancel), CancelDialogListener(0))
                // The book is passed only to the positive button's listener, so only the Delete
                // choice can act on it.
                params.setPositiveButton(fragment.getString(R.string.delete), DeleteBookListener(fragment, book))
                builder.create().show()
            }
            Unit
        }
    }

    /**
     * Takes book lists: kind 0 starts a download, and every other kind (6, 7 and 8 in practice)
     * submits a freshly built feed to the adapter.
     */
    fun invoke(books: List<Book>) = when (kind) {
        0 -> {
            val viewModel = fragment.viewModel
            // importInProgress guards against overlap. A list that arrives while a download is
            // running is dropped, and a debug line is logged when logging allows it.
            if (viewModel.importInProgress.get()) {
                if (AppLogFlag.enabled) {
                    val logger = Timber.Forest
                    // Logged only when AppLogFlag is enabled and Timber.Forest.treeCount is
                    // non-zero.
                    if (Timber.Forest.treeCount > 0) {
                        logger.d("Books download is already in progress")
                    }
                }
            } else {
                // The flag is set before launching, so a list delivered before the coroutine
                // starts is already refused.
                viewModel.importInProgress.set(true)
                // Running in viewModelScope on the IO dispatcher keeps the download off the main
                // thread and ties its lifetime to the view model.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    downloadRemoteBooks(viewModel, books)
                }
            }
            Unit
        }

        else -> {
            fragment.bookshelfFeedAdapter.submitList(fragment.viewModel.buildFeed())
            Unit
        }
    }

    override fun invoke(value: Any?): Unit = when (kind) {
        0 -> invoke(value as List<Book>)
        1 -> {
            val url = value as String?
            val arguments = HashMap<String, Any?>()
            // A null URL raises IllegalArgumentException before any navigation happens.
            if (url == null) {
                throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
            }
            arguments["url"] = url
            val bundle = Bundle()
            if (arguments.containsKey("url")) {
                bundle.putString("url", arguments["url"] as String?)
            } else {
                bundle.putString("url", "https://www.gutenberg.org/browse/scores/top")
            }
            // Opens the explore destination with the URL in the bundle under "url" and no
            // navigation options.
            fragment.findNavController().navigate(
                R.id.action_navigation_bookshelf_to_navigation_explore,
                bundle, null as NavOptions?
            )
            Unit
        }

        2 -> {
            val goalInfo = value as GoalInfo?
            if (goalInfo != null) {
                val progress = goalInfo.progressPercentage()
                val binding = fragment.binding
                // A completed goal hides the bar but keeps its space (INVISIBLE) and shows the
                // done image. Otherwise the status shows the time left, the bar is visible, and
                // the image is removed from layout (GONE).
                if (goalInfo.isGoalCompleted()) {
                    binding.goalStatusText.setText(R.string.goal_achieved)
                    binding.goalProgress.setVisibility(View.INVISIBLE)
                    binding.goalCompletedImage.setVisibility(View.VISIBLE)
                } else {
                    binding.goalStatusText.setText(goalInfo.humanReadableTimeLeft())
                    binding.goalProgress.setVisibility(View.VISIBLE)
                    binding.goalCompletedImage.setVisibility(View.GONE)
                }
                // The percentage is applied in both branches, so the bar holds the latest value
                // even while hidden.
                binding.goalProgress.setProgress(progress)
            }
            Unit
        }

        3 -> {
            val isScanInProgress = value as Boolean
            // False does nothing here. Only true shows the snackbar and switches the
            // empty-bookshelf message.
            if (isScanInProgress) {
                // With no fragment view no snackbar is created, yet the empty-bookshelf message
                // below is still changed.
                val snackbar: Snackbar? =
                    fragment.view?.let { view ->
                        Snackbar.make(
                            view,
                            fragment.getString(R.string.scan_in_progress),
                            Snackbar.LENGTH_LONG
                        )
                    }
                if (snackbar != null) {
                    ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).getMessageView().setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.primary_text_color
                        )
                    )
                }
                if (snackbar != null) {
                    snackbar.view.setBackgroundTintList(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                fragment.requireContext(), R.color.surface
                            )
                        )
                    )
                }
                if (snackbar != null) {
                    snackbar.show()
                }
                fragment.binding.emptyBookshelfMessage.setText(R.string.empty_bookshelf_message_scan_in_progress)
            }
            Unit
        }

        4 -> {
            val searchTitleInfo = value as SearchTitleInfo
            val binding = fragment.binding
            val titleViewGroup = binding.searchHeader
            // Visibility follows isVisible, but the text is formatted every time. For example, a
            // format string such as "Results for %s" with query "poe" gives "Results for poe".
            titleViewGroup.setVisibility(if (searchTitleInfo.isVisible) View.VISIBLE else View.GONE)
            val titleText = fragment.resources.getString(R.string.search_header_text)
            binding.searchHeaderText.setText(String.format(titleText, searchTitleInfo.query))
            Unit
        }

        5 -> {
            // A null value hides the empty-state layout and shows the content. Any non-null value
            // does the reverse and also hides the search header and resets the message and image.
            if (value == null) {
                fragment.binding.emptyBookshelfLayout.setVisibility(View.GONE)
                fragment.binding.bookshelfContent.setVisibility(View.VISIBLE)
            } else {
                val binding = fragment.binding
                binding.searchHeader.setVisibility(View.GONE)
                binding.emptyBookshelfMessage.setText(R.string.empty_bookshelf_message)
                binding.emptyBookshelfImage.setImageResource(R.drawable.book_reading_girl)
                binding.emptyBookshelfLayout.setVisibility(View.VISIBLE)
                binding.emptyBookshelfImage.setVisibility(View.VISIBLE)
                binding.bookshelfContent.setVisibility(View.GONE)
            }
            Unit
        }

        // Kinds 6, 7 and 8 land in the feed-refresh branch of invoke(List).
        6, 7, 8 -> invoke(value as List<Book>)
        else -> onBookAction(value as Book)
    }
}

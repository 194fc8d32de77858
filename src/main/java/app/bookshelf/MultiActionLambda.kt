/*
 * A zero-argument callback whose kind picks the action. Kind 0 reads receiver, argument and extra
 * as view model, book and activity; every other kind returns Unit without side effects.
 */
package app.bookshelf

import android.app.Activity
import `in`.ralmerio.ebookreader.model.Book
import kotlin.jvm.internal.Lambda

class MultiActionLambda(val receiver: Any?, val argument: Any?, val extra: Any?, val kind: Int) :
    Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // logs the event and opens the book through the view model
            val viewModel = receiver as BookshelfViewModel
            val book = argument as Book
            viewModel.analytics.logEvent("Open book ${book.title}")
            viewModel.openBook(extra as Activity, book.identifier)
            Unit
        }

        else -> Unit
    }
}

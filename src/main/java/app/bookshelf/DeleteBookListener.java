/*
 * Dialog click handler for deleting one book: it starts DeleteBookFilesJob for the captured book
 * on the IO dispatcher in the view model's scope, then dismisses the dialog without waiting for
 * the job to finish.
 */
package app.bookshelf;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;
import in.ralmerio.ebookreader.bookshelf.BookshelfFragment;
import in.ralmerio.ebookreader.model.Book;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class DeleteBookListener implements DialogInterface.OnClickListener {

    public final Book book;

    public final BookshelfFragment fragment;

    public DeleteBookListener(BookshelfFragment fragment, Book book) {
        this.fragment = fragment;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        KProperty[] properties = BookshelfFragment.delegatedProperties;
        BookshelfFragment fragment = this.fragment;
        Book book = this.book;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(book, "$book");
        BookshelfViewModel viewModel = fragment.getViewModel();
        viewModel.getClass();
        // Because the job runs in the view model's scope, deletion continues after the dialog and
        // the fragment's view are gone, until the view model is cleared; file work stays off the
        // main thread through Dispatchers.IO.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, (Function2) new DeleteBookFilesJob(book, viewModel, null));
        dialogInterface.dismiss();
    }
}

/*
 * Coroutine that opens the first book from the repository once, when the view model's
 * pendingAutoOpen flag is set and an activity is available.
 */
package app.bookshelf;

import android.app.Activity;

import in.ralmerio.ebookreader.model.Book;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;

public final class LastBookAutoOpener extends SuspendLambda implements Function2<Object, Object, Object> {

    public final BookshelfViewModel viewModel;
    public final Activity activity;

    public LastBookAutoOpener(BookshelfViewModel bookshelfViewModel, Activity activity, Continuation continuation) {
        super(2, continuation);
        viewModel = bookshelfViewModel;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument, the coroutine scope, is not stored, since the body never uses it.
        LastBookAutoOpener opener = new LastBookAutoOpener(viewModel, this.activity, continuation);
        return opener;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LastBookAutoOpener) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // With a null activity nothing happens and the flag stays set, so a later run that has an
        // activity can still open the book.
        if (viewModel.pendingAutoOpen && this.activity != null) {
            BookshelfViewModel bookshelfViewModel = viewModel;
            Activity activity = this.activity;
            // The first entry of getBooks is opened; with an empty list no book is opened, but the
            // flag is still cleared below.
            ArrayList books = bookshelfViewModel.bookRepository.getBooks();
            Book book = null;
            if (!books.isEmpty()) {
                book = (Book) CollectionsKt.first(books);
            }
            if (book != null) {
                bookshelfViewModel.openBook(activity, book.getIdentifier());
            }
            // Cleared after the attempt, so later runs open nothing until something sets the flag
            // again.
            bookshelfViewModel.pendingAutoOpen = false;
        }
        return Unit.INSTANCE;
    }
}

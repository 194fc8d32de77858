/*
 * Coroutine body that handles one bookshelf event for a fragment: it logs the event when app
 * logging is on, then either launches the reader or shows one of three import toasts. create
 * copies the handler with the event bound, and invoke runs that copy at once, so each event gets
 * its own instance and runs share only the fragment.
 */
package app.bookshelf;

import androidx.activity.result.ActivityResultLauncher;

import logging.AppLogFlag;
import timber.log.Timber;
import timber.log.Timber.Tree;
import in.ralmerio.ebookreader.bookshelf.BookshelfFragment;
import in.ralmerio.mohit.bible.R;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class BookshelfEventHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BookshelfFragment fragment;
    public Object event;

    public BookshelfEventHandler(BookshelfFragment bookshelfFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = bookshelfFragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        BookshelfEventHandler handler = new BookshelfEventHandler(this.fragment, continuation);
        handler.event = value;
        return handler;
    }

    @Override
    public final Object invoke(Object event, Object continuation) {
        // The cast to BookshelfEvent means any other value passed in fails with ClassCastException
        // before the handler body runs.
        return ((BookshelfEventHandler) create((BookshelfEvent) event, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // event was set by create on this copy; it is null only if invokeSuspend is called on an
        // instance that create did not build.
        BookshelfEvent bookshelfEvent = (BookshelfEvent) this.event;
        BookshelfFragment fragment = this.fragment;
        KProperty[] properties = BookshelfFragment.delegatedProperties;
        fragment.getClass();
        if (AppLogFlag.enabled) {
            Tree logger = Timber.Forest;
            String message = "Handle event " + bookshelfEvent;
            logger.getClass();
            // The message is built only when the flag is on, and sent only if at least one Timber
            // tree is planted.
            if (Timber.treeCount() > 0) {
                logger.d(message);
            }
        }
        if (bookshelfEvent instanceof OpenReaderEvent) {
            ActivityResultLauncher launcher = fragment.readerLauncher;
            // readerLauncher must be assigned before any OpenReaderEvent arrives; otherwise this
            // throws UninitializedPropertyAccessException.
            if (launcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("readerLauncher");
                throw null;
            }
            launcher.launch(((OpenReaderEvent) bookshelfEvent).input);
        } else if (bookshelfEvent instanceof ImportingEvent) {
            fragment.showToast(R.string.importing_book);
        } else if (bookshelfEvent instanceof ImportFailedEvent) {
            fragment.showToast(R.string.book_importing_failed);
        } else if (bookshelfEvent instanceof UnsupportedTypeEvent) {
            fragment.showToast(R.string.book_importing_failed_unsupported_type);
        }
        // Events of any other type fall through all the checks and are ignored.
        return Unit.INSTANCE;
    }
}

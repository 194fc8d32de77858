/*
 * One activity-result callback class serves three launchers of the bookshelf fragment, chosen by
 * resultKind: 0 handles a permission answer, 1 a picked document Uri, and any other value a result
 * returned from the reader. Each branch reads the fragment's view model at call time, and the
 * permission branch also calls requireContext, which throws if the fragment is detached. Storage
 * and database work is handed to coroutines in the view model's scope instead of running here.
 */
package app.bookshelf;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import in.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel;
import logging.AppLogFlag;
import timber.log.Timber;
import timber.log.Timber.Tree;
import in.ralmerio.ebookreader.bookshelf.BookshelfFragment;
import in.ralmerio.mohit.bible.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import reader.ReaderArguments;

public final class BookshelfResultCallback implements ActivityResultCallback {
    public final BookshelfFragment fragment;
    /**
     * Fixed per instance: 0 for the permission launcher, 1 for the document picker, anything else
     * for the reader launcher.
     */
    public final int resultKind;

    public BookshelfResultCallback(BookshelfFragment fragment, int resultKind) {
        this.resultKind = resultKind;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (resultKind) {
            case 0: {
                Boolean isGranted = (Boolean) result;
                KProperty[] properties = BookshelfFragment.delegatedProperties;
                BookshelfFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(isGranted, "isGranted");
                // On grant the file scan starts with the fragment's context and the permission
                // notice is hidden; on denial only a short toast is shown and the notice stays
                // visible.
                if (isGranted.booleanValue()) {
                    if (AppLogFlag.enabled) {
                        Tree logger = Timber.Forest;
                        logger.getClass();
                        if (Timber.treeCount() > 0) {
                            logger.d("Scan all files requestPermissionLauncher");
                        }
                    }
                    ScanFilesViewModel scanFilesViewModel = (ScanFilesViewModel) fragment.storagePermissionViewModel.getValue();
                    Context requireContext = fragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    // Scanning runs in the scan view model, so its lifetime follows that view
                    // model rather than this callback.
                    scanFilesViewModel.start(requireContext);
                    fragment.getBinding().permissionNotice.setVisibility(View.GONE);
                    return;
                }
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.deny_perm_text), Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                // The Uri may be null when the picker is cancelled; it is passed to
                // ImportBookAction as is.
                Uri uri = (Uri) result;
                KProperty[] properties2 = BookshelfFragment.delegatedProperties;
                BookshelfFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                BookshelfViewModel viewModel = fragment.getViewModel();
                FragmentActivity activity = fragment.getActivity();
                viewModel.getClass();
                // The import runs in the view model's scope, so it outlives this callback and
                // stops only when the view model is cleared; getActivity may return null, and that
                // null is passed on too.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ImportBookAction(uri, viewModel, activity, null));
                return;
            }
            default: {
                ReaderArguments readerArguments = (ReaderArguments) result;
                KProperty[] properties3 = BookshelfFragment.delegatedProperties;
                BookshelfFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A null result means the reader returned no arguments, and nothing further
                // happens.
                if (readerArguments != null) {
                    try {
                        BookshelfViewModel viewModel = fragment.getViewModel();
                        String bookId = readerArguments.bookId;
                        viewModel.getClass();
                        Intrinsics.checkNotNullParameter(bookId, "bookId");
                        // Launches OpenBookByIdAction for the returned book id; an exception
                        // thrown while launching is logged through Timber and not rethrown.
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new OpenBookByIdAction(viewModel, bookId, null));
                    } catch (Exception e) {
                        Timber.Forest.e(e);
                    }
                }
                return;
            }
        }
    }
}

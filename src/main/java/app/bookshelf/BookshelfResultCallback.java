package app.bookshelf;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelKt;

import app.download.DownloadViewModel;
import app.flags.AppLogFlag;
import app.internal.KoinHelper;
import app.log.Logger2;
import app.logging.LogConfig;
import in.ralmerio.ebookreader.bookshelf.BookshelfFragment;
import in.ralmerio.mohit.bible.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import reader.ReaderArguments;

/**
 * One callback class serves three launchers, told apart by resultKind: 0 is the storage
 * permission, 1 is a picked book, and anything else is a reader result.
 */
public final class BookshelfResultCallback implements ActivityResultCallback {
    public final BookshelfFragment fragment;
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
                BookshelfFragment storagePermissionViewModel = this.fragment;
                Intrinsics.checkNotNullParameter(storagePermissionViewModel, "this$0");
                Intrinsics.checkNotNullExpressionValue(isGranted, "isGranted");
                // On grant, the scan starts and the permission notice is hidden. On denial only a
                // toast is shown, and the notice stays visible.
                if (isGranted.booleanValue()) {
                    // Logged only when the flag is on and at least one tag is configured.
                    if (AppLogFlag.enabled) {
                        Logger2 logger2 = LogConfig.logger;
                        logger2.getClass();
                        if (LogConfig.tags.length > 0) {
                            logger2.log("Scan all files requestPermissionLauncher");
                        }
                    }
                    DownloadViewModel downloadViewModel = (DownloadViewModel) storagePermissionViewModel.storagePermissionViewModel.getValue();
                    Context requireContext = storagePermissionViewModel.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    downloadViewModel.start(requireContext);
                    storagePermissionViewModel.getBinding2().permissionNotice.setVisibility(View.GONE);
                    return;
                }
                Toast.makeText(storagePermissionViewModel.requireContext(), storagePermissionViewModel.getString(R.string.deny_perm_text), Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                Uri uri = (Uri) result;
                KProperty[] properties2 = BookshelfFragment.delegatedProperties;
                BookshelfFragment pickBookLauncher = this.fragment;
                Intrinsics.checkNotNullParameter(pickBookLauncher, "this$0");
                BookshelfViewModel viewModel = pickBookLauncher.getViewModel();
                FragmentActivity activity = pickBookLauncher.getActivity();
                viewModel.getClass();
                // The import runs in the view model's scope, so it outlives this callback. The
                // activity can be null if the fragment is no longer attached.
                KoinHelper.launch(ViewModelKt.a(viewModel), null, 0, new ImportBookAction(uri, viewModel, activity, null), 3);
                return;
            }
            default: {
                ReaderArguments readerArguments = (ReaderArguments) result;
                KProperty[] properties3 = BookshelfFragment.delegatedProperties;
                BookshelfFragment readerLauncher = this.fragment;
                Intrinsics.checkNotNullParameter(readerLauncher, "this$0");
                // A null reader result means there is nothing to reopen, so nothing happens.
                if (readerArguments != null) {
                    try {
                        BookshelfViewModel viewModel2 = readerLauncher.getViewModel();
                        String bookId = readerArguments.bookId;
                        viewModel2.getClass();
                        Intrinsics.checkNotNullParameter(bookId, "bookId");
                        KoinHelper.launch(ViewModelKt.a(viewModel2), null, 0, new OpenBookByIdAction(viewModel2, bookId, null), 3);
                    } catch (Exception e) {
                        LogConfig.logger.error(e);
                    }
                }
                return;
            }
        }
    }
}

/*
 * Serves the edit and delete buttons of the highlight popup; the constructor used fixes the mode.
 * Mode 0 closes the popup and opens the note dialog for the id. Mode 1 starts a background
 * deletion of the highlight and closes the popup.
 */
package reader;

import android.view.View;
import android.widget.PopupWindow;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Handles clicks on the Edit and Delete buttons in the popup window.
 */
public final class PopupActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Long id;
    public final ReaderFragment fragment;

    /**
     * The (id, fragment) parameter order selects mode 1, which hands the id to
     * DeleteHighlightCoroutine. Only parameter order tells the two constructors apart.
     */
    public PopupActionClickListener(Long id, ReaderFragment fragment) {
        this.mode = 1;
        this.fragment = fragment;
        this.id = id;
    }

    public PopupActionClickListener(ReaderFragment fragment, Long id) {
        this.mode = 0;
        this.id = id;
        this.fragment = fragment;
    }

    @Override // View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        ReaderFragment fragment = this.fragment;
        Long id = this.id;
        switch (mode) {
            case 0: {
                // The popup may already be gone, hence the null check.
                PopupWindow popup = fragment.popupWindow;
                if (popup != null) {
                    popup.dismiss();
                }
                // The id is passed on as it is, null included.
                fragment.showNoteDialog(id);
                return;
            }
            default: {
                // A null id skips the deletion, but the popup is still closed below.
                if (id != null) {
                    long longValue = id.longValue();
                    ReaderViewModel viewModel = fragment.getViewModel();
                    viewModel.getClass();
                    // DeleteHighlightCoroutine runs on the IO dispatcher in the view model's
                    // scope. The click therefore returns at once, and the work is tied to the view
                    // model rather than to the fragment view.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new DeleteHighlightCoroutine(viewModel, longValue, null));
                }
                PopupWindow popup = fragment.popupWindow;
                if (popup != null) {
                    popup.dismiss();
                    return;
                }
                return;
            }
        }
    }
}

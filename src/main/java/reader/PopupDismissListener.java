/*
 * Whenever the popup window is dismissed, this sets the reader view model's popupState to null.
 */
package reader;

import android.widget.PopupWindow;

/**
 * Handles the dismissal of the popup window.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final ReaderFragment fragment;

    public PopupDismissListener(ReaderFragment readerFragment) {
        this.fragment = readerFragment;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        fragment.getViewModel().popupState.setValue(null);
    }
}

/*
 * Dialog click listener that cancels the dialog it was clicked in; both values of kind reach the
 * same cancel call, so kind makes no difference to behaviour.
 */
package app.bookshelf;

import android.content.DialogInterface;

import in.ralmerio.ebookreader.bookshelf.BookshelfFragment;
import kotlin.reflect.KProperty;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public final int kind;

    public CancelDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(kind) {
            case 0:
                KProperty[] properties = BookshelfFragment.delegatedProperties;
                dialogInterface.cancel();
                break;
            default:
                dialogInterface.cancel();
                break;
        }
    }
}

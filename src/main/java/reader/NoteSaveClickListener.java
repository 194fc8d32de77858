/*
 * Handles the save button of the note dialog for a text selection. It reads the typed note and,
 * through the reader view model, stores the selection's locator as a HIGHLIGHT with the given tint
 * and that note. It then dismisses the dialog.
 */
package reader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import in.ralmerio.ebookreader.model.Highlight;

import org.readium.r2.navigator.Selection;
import org.readium.r2.shared.publication.Locator;

public final class NoteSaveClickListener implements View.OnClickListener {
    public final ReaderFragment fragment;
    public final Selection selection;
    public final int tint;
    public final EditText noteInput;
    public final AlertDialog dialog;
    public final FragmentActivity activity;

    public NoteSaveClickListener(ReaderFragment fragment, Selection selection, int tint, EditText noteInput, AlertDialog dialog, FragmentActivity activity) {
        this.fragment = fragment;
        this.selection = selection;
        this.tint = tint;
        this.noteInput = noteInput;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReaderFragment fragment = this.fragment;
        ReaderViewModel viewModel = fragment.getViewModel();
        // The locator and the text are both read at click time, so edits made up to the tap are
        // saved, and an empty field saves an empty string.
        Locator locator = selection.getLocator();
        Highlight.Style style = Highlight.Style.HIGHLIGHT;
        EditText noteInput = this.noteInput;
        String note = noteInput.getText().toString();
        // Saves the selection as a highlight carrying the entered note.
        viewModel.saveHighlight(locator, style, tint, note);
        // Dismissal comes after the save call, so the note text has already been read before the
        // dialog and its input are torn down.
        ActionModeHelper.dismissNoteDialog(dialog, fragment, activity, noteInput);
    }
}

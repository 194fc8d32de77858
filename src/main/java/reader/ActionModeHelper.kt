/*
 * Closes the note dialog in a fixed order: the keyboard is hidden through the input's window
 * token, the dialog is dismissed, then the selection is cleared when the navigator supports
 * selection; onDialogClick only forwards to it.
 */
package reader

import android.app.AlertDialog
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import org.readium.r2.navigator.SelectableNavigator

/** Closes the note dialog: dialog dismissed, selection (action mode) ended, keyboard hidden. */
object ActionModeHelper {
    /**
     * Lets Java code call it as a static method of the class.
     */
    @JvmStatic
    fun dismissNoteDialog(dialog: AlertDialog, fragment: ReaderFragment, activity: FragmentActivity, input: EditText) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
        dialog.dismiss()
        (fragment.navigator as? SelectableNavigator)?.clearSelection()
    }

    /** The note dialog's cancel button. */
    @JvmStatic
    fun onDialogClick(dialog: AlertDialog, fragment: ReaderFragment, activity: FragmentActivity, input: EditText) =
        dismissNoteDialog(dialog, fragment, activity, input)
}

/*
 * Action mode callback for text selected in the reader. It inflates the selection menu and, when
 * the navigator supports decorations, makes all seven actions visible. Copy, share, dictionary and
 * translation go to SelectionAction, highlight and underline start a highlight coroutine, and note
 * opens the note dialog. Every handled click closes the action mode.
 */
package reader;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import in.ralmerio.ebookreader.model.Highlight;
import in.ralmerio.mohit.bible.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

import org.readium.r2.navigator.DecorableNavigator;
import org.readium.r2.navigator.util.BaseActionModeCallback;

public final class SelectionActionCallback extends BaseActionModeCallback {
    public final ReaderFragment fragment;

    public SelectionActionCallback(ReaderFragment readerFragment) {
        this.fragment = readerFragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(item, "item");
        int itemId = item.getItemId();
        ReaderFragment fragment = this.fragment;
        // The SelectionAction kinds are copy 0, share 1, dictionary 2 and translation 3, and each
        // goes through the fragment's performSelectionAction.
        switch (itemId) {
            case R.id.copy:
                KProperty[] properties = ReaderFragment.properties;
                fragment.getClass();
                fragment.performSelectionAction(new SelectionAction(fragment, 0));
                break;
            case R.id.dictionary:
                KProperty[] properties2 = ReaderFragment.properties;
                fragment.getClass();
                fragment.performSelectionAction(new SelectionAction(fragment, 2));
                break;
            case R.id.highlight:
                Highlight.Style style = Highlight.Style.HIGHLIGHT;
                KProperty[] properties3 = ReaderFragment.properties;
                LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                // This saves once the view lifecycle is resumed, on the view lifecycle scope, so
                // the work is bound to the fragment view.
                LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner).launchWhenResumed(new HighlightCoroutine(fragment, style, null));
                break;
            case R.id.note:
                KProperty[] properties4 = ReaderFragment.properties;
                // No id is passed here, unlike the popup and decoration paths, which pass a stored
                // highlight id.
                fragment.showNoteDialog(null);
                break;
            case R.id.share:
                KProperty[] properties5 = ReaderFragment.properties;
                fragment.getClass();
                fragment.performSelectionAction(new SelectionAction(fragment, 1));
                break;
            case R.id.translation:
                KProperty[] properties6 = ReaderFragment.properties;
                fragment.getClass();
                fragment.performSelectionAction(new SelectionAction(fragment, 3));
                break;
            case R.id.underline:
                Highlight.Style style2 = Highlight.Style.UNDERLINE;
                KProperty[] properties7 = ReaderFragment.properties;
                LifecycleOwner viewLifecycleOwner2 = fragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner2, "viewLifecycleOwner");
                // Same path as highlight, differing only in the UNDERLINE style.
                LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner2).launchWhenResumed(new HighlightCoroutine(fragment, style2, null));
                break;
            default:
                // Unknown items are not consumed and leave the action mode open.
                return false;
        }
        // The selection menu closes after any handled item, even while a launched coroutine is
        // still waiting to run.
        mode.finish();
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(menu, "menu");
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        // Without a DecorableNavigator nothing is made visible here, so the items keep the
        // visibility set in the menu resource.
        if (fragment.getNavigator() instanceof DecorableNavigator) {
            menu.findItem(R.id.highlight).setVisible(true);
            menu.findItem(R.id.underline).setVisible(true);
            menu.findItem(R.id.note).setVisible(true);
            menu.findItem(R.id.dictionary).setVisible(true);
            menu.findItem(R.id.translation).setVisible(true);
            menu.findItem(R.id.copy).setVisible(true);
            menu.findItem(R.id.share).setVisible(true);
        }
        // Returning true lets the action mode start.
        return true;
    }
}

/*
 * Routes taps on Readium decorations in the reader. Note decorations open the note dialog, and
 * other decorations start highlight actions anchored at the tapped rectangle. The highlight id
 * travels in the decoration extras under "id", and the return value tells the navigator whether
 * the tap was consumed.
 */
package reader;

import android.graphics.RectF;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import in.ralmerio.ebookreader.model.Highlight;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

import org.readium.r2.navigator.DecorableNavigator;
import org.readium.r2.navigator.Decoration;

public final class DecorationListener implements DecorableNavigator.Listener {
    public final ReaderFragment fragment;

    public DecorationListener(ReaderFragment readerFragment) {
        this.fragment = readerFragment;
    }

    @Override // org.readium.r2.navigator.DecorableNavigator.Listener
    public final boolean onDecorationActivated(DecorableNavigator.OnActivatedEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Decoration decoration = event.getDecoration();
        long longValue = decoration.getExtras().getLong("id");
        // A missing id reads back as 0, so any id of 0 or below means the decoration is not a
        // stored highlight and the tap is left unhandled.
        Long maybeId = longValue > 0 ? Long.valueOf(longValue) : null;
        if (maybeId != null) {
            long id = maybeId.longValue();
            boolean isNote = decoration.getStyle() instanceof NoteDecorationStyle;
            ReaderFragment readerFragment = fragment;
            if (isNote) {
                Long boxedId = id;
                KProperty[] properties = ReaderFragment.properties;
                readerFragment.showNoteDialog(boxedId);
            } else {
                RectF rectF = event.getRect();
                if (rectF != null) {
                    // Only an underline style maps to UNDERLINE; every other style that is not a
                    // note counts as HIGHLIGHT.
                    Highlight.Style style = decoration.getStyle() instanceof Decoration.Style.Underline ? Highlight.Style.UNDERLINE : Highlight.Style.HIGHLIGHT;
                    Long boxedId = id;
                    KProperty[] properties = ReaderFragment.properties;
                    LifecycleOwner viewLifecycleOwner = readerFragment.getViewLifecycleOwner();
                    Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                    // This runs once the view lifecycle is resumed. For example, tapping id 42
                    // drawn as an underline starts HighlightActions with 42, the rect and
                    // UNDERLINE.
                    LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner).launchWhenResumed(new HighlightActions(readerFragment, boxedId, rectF, style, null));
                }
            }
            // The tap counts as handled even when no rect came with the event and nothing was
            // launched.
            return true;
        }
        return false;
    }
}

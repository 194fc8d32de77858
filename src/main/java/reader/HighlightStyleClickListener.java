/*
 * Click handler bound to one highlight id and style. On click it hands the fragment, the id, the
 * style and the clicked view to HighlightActions.changeHighlightColor.
 */
package reader;

import android.view.View;

import in.ralmerio.ebookreader.model.Highlight;

/**
 * Handles quick color changes for existing highlights.
 */
public final class HighlightStyleClickListener implements View.OnClickListener {
    public final int color;
    public final ReaderFragment fragment;
    public final Long highlightId;
    public final Highlight.Style style;

    public HighlightStyleClickListener(ReaderFragment fragment, Long id, Highlight.Style style, int color) {
        this.color = color;
        this.fragment = fragment;
        this.highlightId = id;
        this.style = style;
    }

    @Override // View.OnClickListener
    public final void onClick(View view) {
        int color = this.color;
        ReaderFragment fragment = this.fragment;
        Highlight.Style style = this.style;
        // The boxed id may be null and is passed on without a check.
        HighlightActions.changeHighlightColor(fragment, highlightId, style, view);
    }
}

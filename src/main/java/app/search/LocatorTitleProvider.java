/*
 * Answers questions about titles at positions in the search view model's current locator list. It
 * reads the LiveData value on every call, so answers follow the latest list.
 */
package app.search;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import org.readium.r2.shared.publication.Locator;

public final class LocatorTitleProvider {
    public final SearchFragment fragment;

    public LocatorTitleProvider(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true at position 0, false outside the list, and otherwise true only when the title
     * differs from the previous one. Titles A, A, B give true, false, true.
     */
    public boolean isNewChapter(int i) {
        List locators = (List) this.fragment.getViewModel().locators.getValue();
        boolean newChapter = true;
        // Position 0 returns before the list is read, so it is true even when the list is empty.
        if (i != 0) {
            if (i < 0 || i >= locators.size()) {
                newChapter = false;
            } else {
                Locator locator = (Locator) CollectionsKt.getOrNull(locators, i);
                String title = locator != null ? locator.getTitle() : null;
                Locator previous = (Locator) CollectionsKt.getOrNull(locators, i - 1);
                // areEqual treats two null titles as equal, so consecutive untitled locators count
                // as the same chapter.
                if (Intrinsics.areEqual(title, previous != null ? previous.getTitle() : null)) {
                    newChapter = false;
                }
            }
        }
        return newChapter;
    }

    public String getTitleAt(int i) {
        Locator locator = (Locator) CollectionsKt.getOrNull((List) this.fragment.getViewModel().locators.getValue(), i);
        String title = locator != null ? locator.getTitle() : null;
        // Returns an empty string for an out-of-range position or a locator with no title.
        return title == null ? "" : title;
    }
}

/*
 * Tells the paging adapter's diffing when two search-result locators match. Both checks use the
 * same Locator equality, so a locator whose fields changed counts as a different item, not an
 * updated one.
 */
package app.search;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

import org.readium.r2.shared.publication.Locator;

public final class LocatorDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldObject, Object newObject) {
        Locator oldItem = (Locator) oldObject;
        Locator newItem = (Locator) newObject;
        // A non-Locator item fails at the cast and a null item fails at these checks; neither
        // compares as false.
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public final boolean areItemsTheSame(Object oldObject, Object newObject) {
        Locator oldItem = (Locator) oldObject;
        Locator newItem = (Locator) newObject;
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem, newItem);
    }
}

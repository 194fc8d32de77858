package app.search;

import androidx.recyclerview.widget.DiffUtil;

import checks.Checks;

import org.readium.r2.shared.publication.Locator;

/**
 * Both checks use full equality, so a locator whose content changes is never matched as the same
 * item.
 */
public final class LocatorDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean a(Object oldObject, Object newObject) {
        Locator oldItem = (Locator) oldObject;
        Locator newItem = (Locator) newObject;
        Checks.checkParameterNotNull(oldItem, "oldItem");
        Checks.checkParameterNotNull(newItem, "newItem");
        return Checks.areEqual(oldItem, newItem);
    }

    @Override
    public final boolean b(Object oldObject, Object newObject) {
        Locator oldItem = (Locator) oldObject;
        Locator newItem = (Locator) newObject;
        Checks.checkParameterNotNull(oldItem, "oldItem");
        Checks.checkParameterNotNull(newItem, "newItem");
        return Checks.areEqual(oldItem, newItem);
    }
}

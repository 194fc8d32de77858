/*
 * Base for resource handles that hold one non-null Drawable and hand it out through get.
 */
package app.drawables;

import android.graphics.drawable.Drawable;

import resource.InitializableResource;
import resource.ResourceHandle;

public abstract class DrawableWrapper implements ResourceHandle, InitializableResource {
    public final Drawable drawable;

    public DrawableWrapper(Drawable drawable) {
        if (drawable != null) {
            this.drawable = drawable;
            return;
        }
        throw new NullPointerException("Argument must not be null");
    }

    // Hands out a fresh copy when the drawable has a constant state
    @Override
    public final Object get() {
        Drawable drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Without a constant state the same instance is returned on every call; with one, each
        // call builds a new drawable from that shared state.
        if (constantState == null) {
            return drawable;
        }
        return constantState.newDrawable();
    }
}

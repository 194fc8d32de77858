/*
 * Lifecycle observer that keeps the reader's window insets and system bars in step with whether
 * the reader fragment is hidden. On create it installs insets listeners on the window's decor view
 * and on the binding's second slot, plus a back stack listener. On start, and again after each
 * back stack change, it picks immersive or visible system UI and asks the slot to apply insets
 * again.
 */
package reader;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.internal.TaggedValueHolder;
import app.ui.WindowUi;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderInsetsObserver implements DefaultLifecycleObserver {
    public final AppCompatActivity activity;
    public final TaggedValueHolder binding;
    public final ReaderFragment readerFragment;

    /**
     * Applies window insets and system UI visibility according to the reader fragment's visibility.
     */
    public ReaderInsetsObserver(AppCompatActivity activity, ReaderFragment readerFragment, TaggedValueHolder binding) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(readerFragment, "readerFragment");
        this.activity = activity;
        this.readerFragment = readerFragment;
        this.binding = binding;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        AppCompatActivity activity = this.activity;
        // Kinds 0 and 1 pick the WindowInsetsListener behavior for the decor view and the slot.
        // The binding's second slot must be a FrameLayout, and the back stack listener of kind 0
        // calls back into this observer.
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new WindowInsetsListener(this, 0));
        ((FrameLayout) binding.secondSlot).setOnApplyWindowInsetsListener(new WindowInsetsListener(this, 1));
        activity.getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this, 0));
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        ReaderFragment fragment = this.readerFragment;
        // A hidden fragment means immersive mode; otherwise the fragment restores system UI. In
        // both cases insets are requested again so the slot listener sees the chosen mode.
        if (fragment.isHidden()) {
            WindowUi.setImmersive(this.activity);
        } else {
            fragment.showSystemUi();
        }
        ((FrameLayout) this.binding.secondSlot).requestApplyInsets();
    }
}

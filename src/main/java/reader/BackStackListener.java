/*
 * Sends fragment back stack changes to one of three owners, chosen by kind: 0 for a
 * ReaderInsetsObserver, 1 for a ReaderActivity, and any other value for a ReaderFragment. The
 * owner is cast to the type its kind implies, so a mismatched pair throws a ClassCastException on
 * the first back stack change.
 */
package reader;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.ui.WindowUi;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

/**
 * Back stack listener shared by the insets observer, the reader activity and the reader fragment.
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final int kind;
    public final Object owner;

    public BackStackListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
    public final void onBackStackChanged() {
        int kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                ReaderInsetsObserver observer = (ReaderInsetsObserver) owner;
                Intrinsics.checkNotNullParameter(observer, "this$0");
                ReaderFragment readerFragment = observer.readerFragment;
                // This makes the same choice as ReaderInsetsObserver.onStart: a hidden reader sets
                // the activity immersive and a visible one shows system UI. The second slot then
                // re-requests insets so its listener runs again under the new state.
                if (readerFragment.isHidden()) {
                    WindowUi.setImmersive(observer.activity);
                } else {
                    readerFragment.showSystemUi();
                }
                ((FrameLayout) observer.binding.secondSlot).requestApplyInsets();
                return;
            case 1:
                ReaderActivity activity = (ReaderActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Kind 1 only refreshes the activity title.
                activity.updateTitle();
                return;
            // Any kind other than 0 or 1 lands here, for example 2 or -1.
            default:
                ReaderFragment fragment = (ReaderFragment) owner;
                KProperty[] properties = ReaderFragment.properties;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.showSystemUi();
                return;
        }
    }
}

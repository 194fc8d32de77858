/*
 * LiveData that delivers each set value once. setValue raises pending, and each observer is
 * wrapped in SingleEventObserver, which consumes the flag when it delivers.
 */
package app.ui;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent extends MutableLiveData {


    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer observer) {
        // With several observers, only the first to consume pending receives a value, so this only
        // warns.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        // The caller's observer is registered through a wrapper, so it sees only values whose
        // pending flag it wins.
        super.observe(owner, new SingleEventObserver(this, observer));
    }

    @Override
    public void setValue(Object t) {
        // pending is set before super.setValue so the wrapper sees true when notified.
        pending.set(true);
        super.setValue(t);
    }

}

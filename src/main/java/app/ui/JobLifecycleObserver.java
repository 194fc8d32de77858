package app.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import of.a2_2;
import of.r1_2;

import app.internal.r_2;

import zc.n_2;

/**
 * Runs CollectWhileStarted only between onStart and onStop of the given lifecycle owner.
 */
public final class JobLifecycleObserver implements DefaultLifecycleObserver {
    public final LifecycleOwner lifecycleOwner;
    public final rf.i_2 source;
    public final n_2 handler;
    public a2_2 job;

    public JobLifecycleObserver(LifecycleOwner owner, rf.d source, n_2 handler) {
        v8.e_2.x(owner, "lifecycleOwner");
        this.lifecycleOwner = owner;
        this.source = source;
        this.handler = handler;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        v8.e_2.x(owner, "owner");
        // The null check keeps a repeated onStart from launching a second collector.
        if (job == null) {
            job = r_2.H0(LifecycleOwnerKt.a(lifecycleOwner), null, 0, new CollectWhileStarted(this, null), 3);
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        r1_2 j = job;
        if (j != null) {
            j.a(null);
        }
        // Clearing job lets the next onStart launch a fresh collector, since onStart only launches
        // when job is null.
        job = null;
    }


}

/*
 * Runs a CollectWhileStarted coroutine in the owner's lifecycleScope only between start and stop.
 * onStart launches it if no job is held. onStop cancels that job and clears the reference, so the
 * next onStart launches a fresh one. The flow and handler are stored for that coroutine.
 */
package app.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.CoroutineStart;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class JobLifecycleObserver implements DefaultLifecycleObserver {
    public final LifecycleOwner lifecycleOwner;
    public final kotlinx.coroutines.flow.Flow source;
    public final Function2 handler;
    public Job job;

    public JobLifecycleObserver(LifecycleOwner owner, kotlinx.coroutines.flow.Flow source, Function2 handler) {
        Intrinsics.checkNotNullParameter(owner, "lifecycleOwner");
        this.lifecycleOwner = owner;
        this.source = source;
        this.handler = handler;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // The null check stops a second onStart from launching a duplicate job while one is held.
        if (job == null) {
            // The scope comes from the constructor's lifecycleOwner, not from the owner passed to
            // this callback.
            job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CollectWhileStarted(this, null));
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Job j = job;
        if (j != null) {
            j.cancel(null);
        }
        // The field is cleared even when no job was held, which lets the next onStart launch
        // again.
        job = null;
    }


}

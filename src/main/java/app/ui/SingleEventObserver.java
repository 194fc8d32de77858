/*
 * Passes a change on to the wrapped observer only if it can atomically switch the event's pending
 * flag from true to false. A single setValue therefore reaches at most one observer.
 */
package app.ui;

import androidx.lifecycle.Observer;

public final class SingleEventObserver implements Observer {
    public final Observer observer;

    public final SingleLiveEvent liveEvent;

    public SingleEventObserver(SingleLiveEvent liveEvent, Observer observer) {
        this.liveEvent = liveEvent;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object t) {
        if (this.liveEvent.pending.compareAndSet(true, false)) {
            this.observer.onChanged(t);
        }
    }
}

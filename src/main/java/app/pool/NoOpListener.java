/*
 * Listener that accepts both values and errors and does nothing with either.
 */
package app.pool;

public final class NoOpListener extends ListenerBase {
    @Override
    public final void onValue(Object result) {}

    @Override
    public final void onError(Object error) {}
}

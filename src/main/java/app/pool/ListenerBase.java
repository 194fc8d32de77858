package app.pool;

/**
 * Base of the pool's completion listeners; each subclass decides what it does with a value and
 * with an error.
 */
public abstract class ListenerBase implements ResultListener {

    @Override
    public abstract void onValue(Object result);

    @Override
    public abstract void onError(Object error);
}

package memo;

import provide.ValueProvider;

/**
 * Wraps providers so that each asks its delegate once and then returns that same value.
 */
public final class MemoizedProviders {

    private MemoizedProviders() {
    }

    /** A provider already memoized is returned as it is. */
    public static ValueProvider memoize(ValueProvider delegate) {
        if (delegate instanceof Memoized) {
            return delegate;
        }
        return new Memoized(delegate);
    }

    private static final class Memoized implements ValueProvider {
        private static final Object UNSET = new Object();
        private ValueProvider delegate;
        private volatile Object value = UNSET;

        Memoized(ValueProvider delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object get() {
            Object result = this.value;
            if (result == UNSET) {
                synchronized (this) {
                    result = this.value;
                    if (result == UNSET) {
                        result = this.delegate.get();
                        this.value = result;
                        this.delegate = null;
                    }
                }
            }
            return result;
        }
    }
}

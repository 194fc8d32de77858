package transport;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factories of the transport.
 */
public final class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * Daemon threads named by nameFormat with a count from 0, e.g. "grpc-okhttp-%d" gives
     * grpc-okhttp-0, grpc-okhttp-1, ...
     */
    public static ThreadFactory named(String nameFormat) {
        final AtomicLong count = new AtomicLong(0);
        return runnable -> {
            Thread thread = new Thread(runnable, String.format(Locale.ROOT, nameFormat, count.getAndIncrement()));
            thread.setDaemon(true);
            return thread;
        };
    }
}

package app.pool;

/**
 * Marks a worker whose lifetime is tracked by a helper.
 */
public interface TrackedWorker {
}

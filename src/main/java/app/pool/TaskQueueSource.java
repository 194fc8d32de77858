package app.pool;

/**
 * A source of queued tasks; Queues.poll takes the next task from it.
 */
public interface TaskQueueSource {
}

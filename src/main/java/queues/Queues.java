package queues;

import app.pool.TaskQueue;
import app.pool.TaskQueueSource;

/**
 * Queue access for the pool.
 */
public final class Queues {

    private Queues() {
    }

    /**
     * Takes the head of the queue's tasks without waiting; null when the queue is empty.
     */
    public static Object poll(final TaskQueueSource queue) {
        return ((TaskQueue) queue).tasks.poll();
    }
}

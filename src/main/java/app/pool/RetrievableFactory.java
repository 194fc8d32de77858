/*
 * Builds a Retrievable that draws its items from a given task queue.
 */
package app.pool;

public interface RetrievableFactory {
    Retrievable create(TaskQueue queue);
}

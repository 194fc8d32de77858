package results

/** Marks an object that consumes task results. */
interface ResultConsumer

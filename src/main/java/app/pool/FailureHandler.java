package app.pool;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Default handler for what a task throws: prints the stack trace of the throwable it receives.
 */
public final class FailureHandler implements Function1 {

    @Override
    public final Object invoke(final Object failure) {
        ((Throwable) failure).printStackTrace();
        return Unit.INSTANCE;
    }
}

/*
 * A suspend lambda over a scope that feeds every value the observer's source flow emits to the
 * observer's handler, wrapped in a FlowCollector, and returns Unit once collect returns. The label
 * records whether collection has started, so a resume after a suspension only rethrows a failure
 * and finishes instead of collecting again.
 */
package app.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects the observer's source flow into its handler (a suspend function of one value) until
 * the job is cancelled.
 */
public final class CollectWhileStarted extends SuspendLambda implements Function2<Object, Object, Object> {
    public final JobLifecycleObserver observer;
    public int label;

    public CollectWhileStarted(JobLifecycleObserver observer, Continuation continuation) {
        super(2, continuation);
        this.observer = observer;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CollectWhileStarted(this.observer, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CollectWhileStarted) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (this.label == 0) {
            ResultKt.throwOnFailure(result);
            // Set before collect is called so that a resume through this continuation takes the
            // else branch rather than starting a second collection.
            this.label = 1;
            final Function2 handler = this.observer.handler;
            FlowCollector collector = new FlowCollector() {
                @Override
                public Object emit(Object value, Continuation continuation) {
                    // The handler's own result, which may be COROUTINE_SUSPENDED, is returned so
                    // the flow waits for the handler before it emits the next value.
                    return handler.invoke(value, continuation);
                }
            };
            if (this.observer.source.collect(collector, this) == suspended) {
                return suspended;
            }
        } else {
            ResultKt.throwOnFailure(result);
        }
        return Unit.INSTANCE;
    }
}

/*
 * Holds the suspended state for ReaderFlowCollector.emit. On resume it stores the value, sets the
 * sign bit of label to mark the frame as resumed, and calls emit again with this frame.
 */
package reader;

import flow.ReaderFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public int label;

    public Object result;
    public final ReaderFlowCollector flow;

    public EmitContinuation(ReaderFlowCollector flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}

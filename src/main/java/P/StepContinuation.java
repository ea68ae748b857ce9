/*
 * Continuation for DataValueCollector.emit. On each resume it stores the result, sets the sign bit
 * of label and calls emit again with a null value. Only the result and label are carried across.
 */
package P;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume state for owner.emit; result and label are set before each re-entry.
 */
public final class StepContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DataValueCollector owner;

    public StepContinuation(DataValueCollector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}

package P;

import androidx.datastore.core.State;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saves the task and exception flag across suspension; resumes G_2.f with false, unlike
 * ResultCollector's true.
 */
public final class ReconnectContinuation extends ContinuationImpl {
    public boolean causedByException;
    public Object result;
    public final G_2 owner;
    public int label;
    public G_2 group;
    public State task;

    public ReconnectContinuation(G_2 owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return G_2.f(this.owner, false, this);
    }
}

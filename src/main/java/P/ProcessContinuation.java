package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saves count, group and result across suspension for owner.i; the sign bit of label marks a
 * resume.
 */
public final class ProcessContinuation extends ContinuationImpl {
    public int count;
    public Object result;
    public final G_2 owner;
    public int label;
    public G_2 group;

    public ProcessContinuation(G_2 owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.i(this);
    }
}

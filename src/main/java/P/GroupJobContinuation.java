package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Holds group, scope and the incoming value across suspension; resumes through G_2.d with null as
 * the second argument.
 */
public final class GroupJobContinuation extends ContinuationImpl {
    public Object input;
    public final G_2 owner;
    public int label;
    public Object result;
    public G_2 group;
    public CompletableDeferred scope;

    public GroupJobContinuation(G_2 owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.label |= Integer.MIN_VALUE;
        return G_2.d(this.owner, null, this);
    }
}

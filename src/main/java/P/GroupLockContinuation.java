package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Holds the group and lock across suspension for G_2.a; the sign bit of label marks a resume.
 */
public final class GroupLockContinuation extends ContinuationImpl {
    public Object result;
    public final G_2 owner;
    public int label;
    public G_2 group;
    public Mutex lock;

    public GroupLockContinuation(G_2 owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return G_2.a(this.owner, this);
    }
}

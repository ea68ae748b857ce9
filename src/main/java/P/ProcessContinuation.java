package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saves version, store and result across suspension for owner.currentData; the sign bit of label
 * marks a resume.
 */
public final class ProcessContinuation extends ContinuationImpl {
    public int version;
    public Object result;
    public final StorageDataStore owner;
    public int label;
    public StorageDataStore store;

    public ProcessContinuation(StorageDataStore owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.currentData(this);
    }
}

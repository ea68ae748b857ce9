package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Holds store, deferred and the incoming value across suspension; resumes through
 * StorageDataStore.transformAndWrite with null as the second argument.
 */
public final class GroupJobContinuation extends ContinuationImpl {
    public Object input;
    public final StorageDataStore owner;
    public int label;
    public Object result;
    public StorageDataStore store;
    public CompletableDeferred deferred;

    public GroupJobContinuation(StorageDataStore owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        this.label |= Integer.MIN_VALUE;
        return StorageDataStore.transformAndWrite(this.owner, null, this);
    }
}

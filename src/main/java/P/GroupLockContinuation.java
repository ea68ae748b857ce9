package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Holds the store and lock across suspension for StorageDataStore.addCollector; the sign bit of
 * label marks a resume.
 */
public final class GroupLockContinuation extends ContinuationImpl {
    public Object result;
    public final StorageDataStore owner;
    public int label;
    public StorageDataStore store;
    public Mutex lock;

    public GroupLockContinuation(StorageDataStore owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return StorageDataStore.addCollector(this.owner, this);
    }
}

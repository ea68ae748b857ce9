package P;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Keeps store and lock alive across suspension for StorageDataStore.removeCollector; the sign bit
 * of label marks a resume.
 */
public final class GroupStatusContinuation extends ContinuationImpl {
    public Object result;
    public final StorageDataStore owner;
    public int label;
    public StorageDataStore store;
    public Mutex lock;

    public GroupStatusContinuation(StorageDataStore owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return StorageDataStore.removeCollector(this.owner, this);
    }
}

/*
 * Continuation for StorageDataStore.readState. On resume it stores the incoming result, sets the
 * sign bit of label and calls readState again with false. The saved store, state and
 * causedByException flag are fields that method can read back after the suspension.
 */
package P;

import androidx.datastore.core.State;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saves the state and exception flag across suspension; resumes StorageDataStore.readState with
 * false, unlike ResultCollector's true.
 */
public final class ReconnectContinuation extends ContinuationImpl {
    public boolean causedByException;
    public Object result;
    public final StorageDataStore owner;
    public int label;
    public StorageDataStore store;
    public State state;

    public ReconnectContinuation(StorageDataStore owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The false here is what separates this re-entry from the first call made through
        // ResultCollector.
        return StorageDataStore.readState(this.owner, false, this);
    }
}

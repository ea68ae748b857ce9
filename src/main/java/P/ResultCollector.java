package P;

import androidx.core.util.Consumer;
import androidx.datastore.core.Final;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Index 0 skips the work when store.inMemoryCache.getCurrentState() is a Final; otherwise it calls
 * StorageDataStore.readState with true and passes on a suspension. Other indexes hand the value to
 * the consumer.
 */
public final class ResultCollector implements FlowCollector {
    public final Object target;
    public final int stateIndex;

    public ResultCollector(int stateIndex, Object target) {
        this.stateIndex = stateIndex;
        this.target = target;
    }

    @Override // FlowCollector
    public final Object emit(Object value, Continuation completion) {
        switch (this.stateIndex) {
            case 0:
                StorageDataStore store = (StorageDataStore) this.target;
                if (store.inMemoryCache.getCurrentState() instanceof Final) {
                    return Unit.INSTANCE;
                }
                Object outcome = StorageDataStore.readState(store, true, completion);
                return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
            default:
                ((Consumer) this.target).accept(value);
                return Unit.INSTANCE;
        }
    }
}

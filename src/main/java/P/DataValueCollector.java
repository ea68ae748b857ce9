package P;

import static kotlin.ResultKt.*;
import static kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;

import androidx.datastore.core.*;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Passes a Data's value to the downstream collector; a ReadException or Final state throws its
 * exception instead.
 */
public final class DataValueCollector implements FlowCollector {
    final FlowCollector down;

    public DataValueCollector(FlowCollector down) {
        this.down = down;
    }

    @Override
    public Object emit(Object state, Continuation cont) {
        var k = cont instanceof StepContinuation p && p.label < 0 ? p : new StepContinuation(this, cont);
        k.label &= Integer.MAX_VALUE;
        throwOnFailure(k.result);
        if (k.label == 0) {
            // A failure result rethrows its exception, checked or not.
            if (state instanceof ReadException e) {
                throwOnFailure(createFailure(e.getReadException()));
            }
            if (state instanceof Final e) {
                throwOnFailure(createFailure(e.getFinalException()));
            }
            k.label = 1;
            if (down.emit(((Data) state).getValue(), k) == COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED;
            }
        }
        return Unit.INSTANCE;
    }
}

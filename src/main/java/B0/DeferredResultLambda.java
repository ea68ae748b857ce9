/*
 * Runs a two-argument suspend block against a receiver and reports the outcome only through the
 * CompletableDeferred, never by throwing to its caller. invoke makes a fresh copy through create,
 * which stores the receiver as scope, and starts it with invokeSuspend. That method walks a small
 * state machine: label 0 calls the block, and label 1 is re-entry with the block's result after it
 * suspended.
 */
package B0;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Runs the block on the scope it is given and completes the deferred with the block's result, or
 * exceptionally with what the block threw.
 */
public final class DeferredResultLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CompletableDeferred deferred;
    public final Function2 block;
    public Object scope;
    /**
     * 0 before the block runs, 1 once it has been called; any other value means resume without
     * invoke.
     */
    public int label;

    public DeferredResultLambda(CompletableDeferred deferred, Function2 block, Continuation completion) {
        super(2, completion);
        this.deferred = deferred;
        this.block = block;
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        DeferredResultLambda lambda = new DeferredResultLambda(this.deferred, this.block, completion);
        lambda.scope = receiver;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    this.label = 1;
                    // The label is set to 1 before the call so a suspended block resumes into case
                    // 1 with its result.
                    result = this.block.invoke(this.scope, this);
                    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return result;
                    }
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            this.deferred.complete(result);
        } catch (Throwable thrown) {
            // Failures, including one delivered on resume, go into the deferred and are not
            // rethrown; invokeSuspend still returns Unit.
            this.deferred.completeExceptionally(thrown);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // Each call gets its own copy, so separate invocations never share a label or scope.
        return ((DeferredResultLambda) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}

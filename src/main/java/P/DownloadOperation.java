/*
 * Runs one of eight small coroutine bodies chosen by stateIndex: a DataStore version check, a
 * WorkManager lookup or cancel by a "taskId=" tag, a file move, a content-provider path lookup,
 * opening a URL connection, running a block to completion, and removing preferences. invoke calls
 * create to build a fresh instance for the given receiver and then runs invokeSuspend on it with
 * Unit. create always carries capturedArg forward. For receivers, it takes the new one for indexes
 * 0, 6 and 7 and keeps its own for 1 to 5. Each body returns its value directly, blocking the
 * caller where it waits on a future or on runBlocking.
 */
package P;

import androidx.datastore.core.Data;
import androidx.datastore.core.State;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import B0.DeferredResultLambda;
import download.DownloadService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.JobSupportKt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Suspend lambda with several bodies in one class; create and invokeSuspend both switch on stateIndex, so the two
 * switches must stay in step.
 */
public final class DownloadOperation extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the merged coroutine bodies this instance runs.
    public final int stateIndex;

    /**
     * Type depends on stateIndex: State, String, File, Uri, Proxy, the block for 6, or a List for 7.
     */
    public final Object capturedArg;

    /**
     * Not final because for indexes 0, 6 and 7 create sets it after construction to the receiver it is
     * given.
     */
    public Object capturedReceiver;

    /**
     * Leaves capturedReceiver null. create uses this form for indexes 0 and 7 and fills the
     * receiver in afterwards.
     */
    public DownloadOperation(Object arg, Continuation completion, int index) {
        // Arity 2 matches Function2, the receiver plus the continuation.
        super(2, completion);
        this.stateIndex = index;
        this.capturedArg = arg;
    }

    /**
     * Used by create for indexes 1 to 5, where the receiver is carried over from the instance
     * being copied.
     */
    public DownloadOperation(Object receiver, Object arg, Continuation completion, int index) {
        super(2, completion);
        this.stateIndex = index;
        this.capturedReceiver = receiver;
        this.capturedArg = arg;
    }

    /**
     * Always index 6; the block becomes capturedArg and runs in the case 6 body of invokeSuspend.
     */
    public DownloadOperation(Function2 block, Continuation completion) {
        super(2, completion);
        this.stateIndex = 6;
        this.capturedArg = block;
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        Object arg = this.capturedArg;
        switch (this.stateIndex) {
            case 0:
                DownloadOperation downloadOperation = new DownloadOperation((State) arg, completion, 0);
                downloadOperation.capturedReceiver = receiver;
                return downloadOperation;
            case 1:
                // Cases 1 to 5 ignore the receiver passed to create and reuse this instance's own,
                // so the CoroutineScope from invoke never reaches these bodies.
                return new DownloadOperation((WorkManager) this.capturedReceiver, (String) arg, completion, 1);
            case 2:
                return new DownloadOperation((DownloadService) this.capturedReceiver, (String) arg, completion, 2);
            case 3:
                return new DownloadOperation((File) this.capturedReceiver, (File) arg, completion, 3);
            case 4:
                return new DownloadOperation((Context) this.capturedReceiver, (Uri) arg, completion, 4);
            case 5:
                return new DownloadOperation((URL) this.capturedReceiver, (Proxy) arg, completion, 5);
            case 6:
                DownloadOperation downloadOperation2 = new DownloadOperation((Function2) arg, completion);
                downloadOperation2.capturedReceiver = receiver;
                return downloadOperation2;
            default:
                // Every index outside 0 to 6 lands here and becomes 7, so invokeSuspend and invoke treat it as the
                // key list.
                DownloadOperation downloadOperation3 = new DownloadOperation((List) arg, completion, 7);
                downloadOperation3.capturedReceiver = receiver;
                return downloadOperation3;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            Object arg = this.capturedArg;
            switch (this.stateIndex) {
                case 0:
                    // invoke always passes Unit, so this throws only when the lambda is resumed
                    // with a failed result.
                    ResultKt.throwOnFailure(result);
                    State state = (State) this.capturedReceiver;
                    // True only for a Data state whose version is at most the captured one's, e.g. 3 <= 5
                    // is true and 6 <= 5 is false.
                    return Boolean.valueOf(state instanceof Data && state.getVersion() <= ((State) arg).getVersion());
                case 1:
                    ResultKt.throwOnFailure(result);
                    // A task id of "abc" gives the tag "taskId=abc", the same tag case 2 cancels.
                    // get() blocks until the work-info query finishes.
                    return ((WorkManager) this.capturedReceiver).getWorkInfosByTag("taskId=" + ((String) arg)).get();
                case 2:
                    String taskId = (String) arg;
                    ResultKt.throwOnFailure(result);
                    Context context = ((DownloadService) this.capturedReceiver).getApplicationContext();
                    // A null context raises the uninitialized-property exception naming
                    // applicationContext rather than a plain NullPointerException.
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                        throw null;
                    }
                    Operation operation = WorkManagerImpl.getInstance(context).cancelAllWorkByTag("taskId=" + taskId);
                    try {
                        // Blocks until the cancel operation reports its result.
                        return operation.getResult().get();
                    } catch (Throwable e) {
                        // Any failure while waiting is logged and swallowed. The body then returns
                        // the Integer from Log.w instead of rethrowing.
                        return Integer.valueOf(Log.w("BackgroundDownloader", "Could not kill task wih id " + taskId + " in operation: " + operation));
                    }

                case 3:
                    ResultKt.throwOnFailure(result);
                    // The receiver file is the source and capturedArg the destination.
                    // REPLACE_EXISTING overwrites an existing destination, and the resulting Path
                    // is returned.
                    return Files.move(((File) this.capturedReceiver).toPath(), ((File) arg).toPath(), StandardCopyOption.REPLACE_EXISTING);
                case 4:
                    ResultKt.throwOnFailure(result);
                    // Asks only for the "_data" column, with no selection or sort order.
                    Cursor query = ((Context) this.capturedReceiver).getContentResolver().query((Uri) arg, new String[]{"_data"}, null, null, null);
                    if (query != null) {
                        String path = null;
                        try {
                            // Only the first row is read, so an empty cursor yields a null path.
                            if (query.moveToFirst()) {
                                path = query.getString(query.getColumnIndexOrThrow("_data"));
                            }
                        } catch (Throwable e) {
                            // Closes the cursor, attaching any close failure to e, before
                            // rethrowing e.
                            CloseableKt.closeFinally(query, e);
                            throw e;
                        }
                        // Closed here on the normal path, after the path string has been copied
                        // out.
                        query.close();
                        return path;
                    }

                    // A null cursor from the resolver also yields null.
                    return null;
                case 5:
                    ResultKt.throwOnFailure(result);
                    URL url = (URL) this.capturedReceiver;
                    Proxy proxy = (Proxy) arg;
                    // A null proxy means a direct connection through NO_PROXY.
                    if (proxy == null) {
                        proxy = Proxy.NO_PROXY;
                    }
                    // Returns the URLConnection object; the connection itself is not opened here.
                    return url.openConnection(proxy);
                case 6:
                    // Starts the block in a new coroutine and waits for its result, retrying when interrupted.
                    ResultKt.throwOnFailure(result);
                    // Here the receiver is the CoroutineScope that invoke passed to create.
                    CoroutineContext scopeContext = ((CoroutineScope) this.capturedReceiver).getCoroutineContext();
                    ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                    CoroutineContext.Element interceptor = scopeContext.get(interceptorKey);
                    // Throws if the scope's context has no interceptor, since that interceptor is
                    // needed both for the new coroutine and for runBlocking.
                    Intrinsics.checkNotNull(interceptor);
                    ContinuationInterceptor dispatcher = (ContinuationInterceptor) interceptor;
                    // The deferred has no parent, so cancelling the scope does not cancel it.
                    CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                    // deferred goes into the wrapper together with the block; the wait below
                    // watches only deferred.
                    DeferredResultLambda block = new DeferredResultLambda(deferred, (Function2) arg, null);
                    // A context that holds nothing but the scope's interceptor.
                    CoroutineContext newContext = EmptyCoroutineContext.INSTANCE.plus(dispatcher);
                    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                    // Default is added only when the context lacks an interceptor. newContext
                    // already holds dispatcher, so the check is false and newContext is used
                    // unchanged.
                    CoroutineContext coroutineContext = newContext != defaultDispatcher && newContext.get(interceptorKey) == null ? newContext.plus(defaultDispatcher) : newContext;
                    // The two true flags make the coroutine attach to any parent job in the
                    // context and start out active.
                    AbstractCoroutine<Unit> coroutine = new AbstractCoroutine<Unit>(coroutineContext, true, true) {
                    };
                    // UNDISPATCHED runs the wrapper on the current thread right away until its
                    // first suspension.
                    coroutine.start(CoroutineStart.UNDISPATCHED, coroutine, block);
                    while (!deferred.isCompleted()) {
                        try {
                            // Awaits on the scope's own dispatcher and returns the block's value
                            // as soon as it arrives.
                            return BuildersKt.runBlocking(dispatcher, (scope, continuation) -> deferred.await((Continuation) continuation));
                        } catch (Exception e) {
                            // Only an interruption is retried, and only while the deferred is
                            // still incomplete. Any other exception propagates.
                            if (!(e instanceof InterruptedException)) {
                                throw e;
                            }
                        }
                    }
                    // Reached only when the deferred completed during an interrupted wait, so the
                    // result is read from the job state directly.
                    Object finalState = ((JobSupport) deferred).getState$kotlinx_coroutines_core();
                    if (finalState instanceof Incomplete) {
                        throw new IllegalStateException("This job has not completed yet");
                    }
                    if (finalState instanceof CompletedExceptionally) {
                        // A failed block rethrows its own cause here.
                        throw ((CompletedExceptionally) finalState).cause;
                    }
                    // Unwraps the stored completion value into the block's result.
                    return JobSupportKt.unboxState(finalState);

                default:
                    ResultKt.throwOnFailure(result);
                    // The receiver is the MutablePreferences that invoke passed in.
                    MutablePreferences preferences = (MutablePreferences) this.capturedReceiver;
                    List list = (List) arg;
                    // A null list clears every preference; otherwise only the named keys are
                    // removed, and checkNotFrozen runs before each change.
                    if (list != null) {
                        for (String name : (List<String>) list) {
                            Intrinsics.checkNotNullParameter(name, "name");
                            // A key is built from each name, for example "token". Removing a key
                            // that is absent leaves the map unchanged.
                            Preferences.Key<Object> key = new Preferences.Key<>(name);
                            preferences.checkNotFrozen$datastore_preferences_core();
                            preferences.getPreferencesMap$datastore_preferences_core().remove(key);
                        }
                        return Unit.INSTANCE;
                    }
                    // Reached only for a null list, where the whole map is cleared after the same
                    // frozen check.
                    preferences.checkNotFrozen$datastore_preferences_core();
                    preferences.getPreferencesMap$datastore_preferences_core().clear();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from Files.move or openConnection leave invokeSuspend without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    // Function2
    public final Object invoke(Object receiver, Object completion) {
        // Every case builds a fresh instance through create and runs its body immediately with
        // Unit. There is no suspension point between the two steps.
        switch (this.stateIndex) {
            case 0:
                // For index 0 the receiver is the State that gets compared against capturedArg's
                // version.
                return ((DownloadOperation) create((State) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                // For indexes 1 to 5 the scope cast only checks its type; create drops it in
                // favour of the captured receiver.
                return ((DownloadOperation) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((DownloadOperation) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((DownloadOperation) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((DownloadOperation) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((DownloadOperation) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((DownloadOperation) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                ((DownloadOperation) create((MutablePreferences) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure leaves the cast unchecked, so any Throwable escapes as is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)", and no
        // value is ever returned.
        throw (T) thrown;
    }
}

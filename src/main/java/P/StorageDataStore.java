/*
 * Keeps a DataStore's value in an in-memory cache of Data, ReadException or Final states, and
 * reaches the Storage through its connection and that connection's coordinator, which supplies
 * versions, a lock and update notifications. getData starts each collector from currentData and
 * then follows the cache. updateData runs transformAndWrite, which writes only a changed value and
 * then caches it with a new version. readState and currentData refill the cache from storage and
 * cache read failures, so collectors see them as exceptions.
 */
package P;

import static java.lang.Integer.MAX_VALUE;
import static kotlin.ResultKt.throwOnFailure;
import static kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;

import androidx.datastore.core.*;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.*;
import kotlinx.coroutines.*;
import kotlinx.coroutines.flow.*;
import kotlinx.coroutines.sync.*;

/**
 * A DataStore over a Storage; inMemoryCache caches its state. In the state machines addCollector,
 * transformAndWrite, removeCollector, readState and currentData, a label with the sign bit set marks
 * a resume.
 */
public final class StorageDataStore<T> implements DataStore<T> {
    public final DataStoreInMemoryCache<T> inMemoryCache = new DataStoreInMemoryCache<>();
    final StorageConnection<T> connection;
    final CoroutineScope scope;
    // Guards collectors, the count of data collectors, and updateJob, their job.
    final Mutex lock = MutexKt.Mutex(false);
    int collectors;
    Job updateJob;

    public StorageDataStore(Storage<T> storage, CoroutineScope scope) {
        this.scope = scope;
        connection = storage.createConnection();
        // When the scope ends, inMemoryCache turns final and the file is freed for another store.
        JobKt.getJob(scope.getCoroutineContext()).invokeOnCompletion(t -> {
            // A normal end gives a null cause, so a new CancellationException goes into the Final
            // state; DataValueCollector then ends any collection with it.
            inMemoryCache.tryUpdate(new Final<>(t != null ? t : new CancellationException("Scope ended")));
            connection.close();
            return Unit.INSTANCE;
        });
    }

    @Override
    public Flow<T> getData() {
        // Each collection reads the current Data and emits it before subscribing to the cache
        // flow, whose start and completion count this collector in and out; the dropWhile
        // predicate is built from that first Data.
        Flow states = FlowKt.flatMapConcat(FlowKt.asFlow(k -> currentData(k)), (start, k) -> FlowKt.onStart(
                FlowKt.dropWhile(FlowKt.onCompletion(FlowKt.onStart(inMemoryCache.getFlow(),
                        (x, y) -> addCollector(this, y)),
                        (x, t, y) -> removeCollector(this, y)), new DownloadOperation(start, null, 0)),
                (x, y) -> ((FlowCollector) x).emit(start, y)));
        // DataValueCollector unwraps each state to its value, so a cached ReadException or Final
        // ends collection with its exception.
        return (down, k) -> states.collect(new DataValueCollector(down), k);
    }

    @Override
    public Object updateData(Function2 transform, Continuation cont) {
        return transformAndWrite(this, transform, cont);
    }

    // Counts a collector in; the first starts a job rereading on update notifications.
    static Object addCollector(StorageDataStore owner, Continuation cont) {
        var k = cont instanceof GroupLockContinuation p && p.label < 0 ? p : new GroupLockContinuation(owner, (ContinuationImpl) cont);
        k.label &= MAX_VALUE;
        throwOnFailure(k.result);
        if (k.label == 0) {
            k.store = owner;
            k.lock = owner.lock;
            k.label = 1;
            // On resume the machine enters with label 1 and goes straight to counting, with store
            // and lock taken from the frame.
            if (owner.lock.lock(null, k) == COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED;
            }
        }
        StorageDataStore g = k.store;
        try {
            // Example: 0 → 1 launches the job; a second collector makes 2 and reuses the running
            // job.
            if (++g.collectors == 1) {
                // The job runs in the store's scope, so it also ends when that scope ends;
                // notifications go to a ResultCollector built with this store.
                g.updateJob = BuildersKt.launch(g.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (x, y) -> g.connection.getCoordinator().getUpdateNotifications().collect(new ResultCollector(0, g), y));
            }
        } finally {
            // Released in finally so a failing launch cannot leave the lock held.
            k.lock.unlock(null);
        }
        return Unit.INSTANCE;
    }

    // Counts a collector out; the last cancels the job.
    static Object removeCollector(StorageDataStore owner, Continuation cont) {
        var k = cont instanceof GroupStatusContinuation p && p.label < 0 ? p : new GroupStatusContinuation(owner, (ContinuationImpl) cont);
        k.label &= MAX_VALUE;
        throwOnFailure(k.result);
        if (k.label == 0) {
            k.store = owner;
            k.lock = owner.lock;
            k.label = 1;
            if (owner.lock.lock(null, k) == COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED;
            }
        }
        try {
            // 2 → 1 leaves the job running; 1 → 0 cancels it.
            if (--k.store.collectors == 0) {
                k.store.updateJob.cancel(null);
            }
        } finally {
            k.lock.unlock(null);
        }
        return Unit.INSTANCE;
    }

    // Returns the cached state, if a Data of the current version; else reads into the cache,
    // locked if asked.
    static Object readState(StorageDataStore owner, boolean requireLock, Continuation cont) {
        var k = cont instanceof ReconnectContinuation p && p.label < 0 ? p : new ReconnectContinuation(owner, cont);
        k.label &= MAX_VALUE;
        Object r = k.result;
        var co = owner.connection.getCoordinator();
        try {
            throwOnFailure(r);
            switch (k.label) {
                case 0:
                    k.store = owner;
                    // The cached state is captured before the version is fetched and compared with
                    // it afterwards.
                    k.state = owner.inMemoryCache.getCurrentState();
                    // Label 1 or 2 keeps requireLock, true or false, across this call.
                    k.label = requireLock ? 1 : 2;
                    if ((r = co.getVersion(k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                case 1:
                case 2:
                    // Example: cached Data at version 4 and coordinator version 4 returns the
                    // cache without touching storage; version 5, or any non-Data state, forces a
                    // read.
                    if (k.state instanceof Data && k.state.getVersion() == (Integer) r) {
                        return k.state;
                    }
                    // From here state only carries the version across the read.
                    k.state = new Data<>(null, 0, (Integer) r);
                    requireLock = k.label == 1;
                    k.label = 3;
                    Function1<Continuation, ?> read = x -> StorageConnectionKt.readData(owner.connection, x);
                    // With the lock the read runs inside coordinator.lock, without it readData is
                    // called directly; label 3 sends a resume to the default case with the read
                    // value.
                    if ((r = requireLock ? co.lock(read, k) : read.invoke(k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                default:
                    // The new Data carries the value's hash and the version fetched before the
                    // read.
                    State state = new Data<>(r, Objects.hashCode(r), k.state.getVersion());
                    k.store.inMemoryCache.tryUpdate(state);
                    return state;
            }
        } catch (Throwable t) {
            // Only a failing read (label 3, including one delivered on resume) is cached as a
            // ReadException; a failing version lookup is just rethrown.
            if (k.label == 3) {
                k.causedByException = true;
                k.store.inMemoryCache.tryUpdate(new ReadException<>(t, k.state.getVersion()));
            }
            throw t;
        }
    }

    // Returns the cached state once it is a Data, read through readState if it is not.
    public Object currentData(Continuation cont) {
        var k = cont instanceof ProcessContinuation p && p.label < 0 ? p : new ProcessContinuation(this, (ContinuationImpl) cont);
        k.label &= MAX_VALUE;
        Object r = k.result;
        try {
            throwOnFailure(r);
            switch (k.label) {
                case 0:
                    k.store = this;
                    k.label = 1;
                    if ((r = connection.getCoordinator().getVersion(k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                case 1:
                    k.version = (Integer) r;
                    // Any cached Data is returned whatever its version; only a non-Data state
                    // leads to a locked read.
                    if (inMemoryCache.getCurrentState() instanceof Data data) {
                        return data;
                    }
                    k.label = 2;
                    // readState's value, or its suspension marker, is returned as this method's
                    // own; a later resume with label 2 returns the value through the default case.
                    return readState(this, true, k);
                default:
                    return r;
            }
        } catch (Throwable t) {
            if (k.label == 2) {
                // The version fetched before the read tags the cached failure.
                inMemoryCache.tryUpdate(new ReadException<>(t, k.version));
            }
            throw t;
        }
    }

    // Writes a changed value under the coordinator's lock; the ack gets the value or failure.
    static Object transformAndWrite(StorageDataStore owner, Function2 transform, Continuation cont) {
        var k = cont instanceof GroupJobContinuation p && p.label < 0 ? p : new GroupJobContinuation(owner, (ContinuationImpl) cont);
        k.label &= MAX_VALUE;
        Object r = k.input;
        var co = owner.connection.getCoordinator();
        try {
            throwOnFailure(r);
            switch (k.label) {
                case 0:
                    k.store = owner;
                    // Created per call and completed on every path that reaches the await at the
                    // end.
                    k.deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                    // result holds the transform until it runs, then the value.
                    k.result = transform;
                    k.label = 1;
                    // currentData may read storage; a read failure lands in the catch and fails
                    // the deferred.
                    if ((r = owner.currentData(k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                case 1:
                    transform = (Function2) k.result;
                    k.result = ((Data) r).getValue();
                    k.label = 2;
                    if ((r = transform.invoke(k.result, k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                case 2:
                    // Example: current value "v" and a transform returning "v" (equal by equals)
                    // means no write and no version bump; returning "w" goes on to write it.
                    if (Objects.equals(r, k.result)) {
                        k.deferred.complete(r);
                        break;
                    }
                    Object value = k.result = r;
                    k.label = 3;
                    // value is captured separately so the lambda holds the new value whatever the
                    // frame later holds.
                    if ((r = co.lock(x -> StorageConnectionKt.writeData(owner.connection, value, x), k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                case 3:
                    k.label = 4;
                    // The version is bumped only after a successful write, and the cache gets the
                    // new value with it, so readState treats that Data as current.
                    if ((r = co.incrementAndGetVersion(k)) == COROUTINE_SUSPENDED) {
                        return r;
                    }
                case 4:
                    k.store.inMemoryCache.tryUpdate(new Data<>(k.result, Objects.hashCode(k.result), (Integer) r));
                    k.deferred.complete(k.result);
                    break;
                default:
                    return r;
            }
        } catch (Throwable t) {
            // A failure in reading, transforming, writing or versioning fails the deferred instead
            // of propagating here; the await rethrows it.
            k.deferred.completeExceptionally(t);
        }
        k.label = 5;
        // Label 5 sends the resume after awaiting to the default case, which returns the awaited
        // value.
        return k.deferred.await(k);
    }
}

package P;

import V4.e0_2;
import V4.l0_2;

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
 * Suspend lambda with several bodies in one class; k and o both switch on stateIndex, so the two
 * switches must stay in step.
 */
public final class DownloadOperation extends B4.h_2 implements J4.p_2 {
    // Selects which of the merged coroutine bodies this instance runs.
    public final int stateIndex;

    /**
     * Type depends on stateIndex: Q, String, File, Uri, Proxy, the block for 6, or a List for 7.
     */
    public final Object capturedArg;

    /**
     * Not final because for indexes 0, 6 and 7 k sets it after construction to the receiver it is
     * given.
     */
    public Object capturedReceiver;

    public DownloadOperation(Object arg, z4.e_2 completion, int index) {
        super(2, completion);
        this.stateIndex = index;
        this.capturedArg = arg;
    }

    public DownloadOperation(Object receiver, Object arg, z4.e_2 completion, int index) {
        super(2, completion);
        this.stateIndex = index;
        this.capturedReceiver = receiver;
        this.capturedArg = arg;
    }

    /**
     * Always index 6; the block becomes capturedArg and runs in the case 6 body of o.
     */
    public DownloadOperation(J4.p_2 block, z4.e_2 completion) {
        super(2, completion);
        this.stateIndex = 6;
        this.capturedArg = block;
    }

    /**
     * Builds a fresh instance per call. Cases 1 to 5 ignore the receiver argument and copy the
     * captured one.
     */
    @Override
    public final z4.e_2 k(Object receiver, z4.e_2 completion) {
        Object arg = this.capturedArg;
        switch (this.stateIndex) {
            case 0:
                DownloadOperation downloadOperation = new DownloadOperation((Q) arg, completion, 0);
                downloadOperation.capturedReceiver = receiver;
                return downloadOperation;
            case 1:
                return new DownloadOperation((H0.J_2) this.capturedReceiver, (String) arg, completion, 1);
            case 2:
                return new DownloadOperation((b1.z_2) this.capturedReceiver, (String) arg, completion, 2);
            case 3:
                return new DownloadOperation((File) this.capturedReceiver, (File) arg, completion, 3);
            case 4:
                return new DownloadOperation((Context) this.capturedReceiver, (Uri) arg, completion, 4);
            case 5:
                return new DownloadOperation((URL) this.capturedReceiver, (Proxy) arg, completion, 5);
            case 6:
                DownloadOperation downloadOperation2 = new DownloadOperation((J4.p_2) arg, completion);
                downloadOperation2.capturedReceiver = receiver;
                return downloadOperation2;
            default:
                // Every index outside 0 to 6 lands here and becomes 7, so o and i treat it as the
                // key list.
                DownloadOperation downloadOperation3 = new DownloadOperation((List) arg, completion, 7);
                downloadOperation3.capturedReceiver = receiver;
                return downloadOperation3;
        }
    }

    /**
     * Runs the chosen body to completion on the calling thread; no body here suspends.
     */
    @Override
    public final Object o(Object result) {
        try {
            Object arg = this.capturedArg;
            switch (this.stateIndex) {
                case 0:
                    e1.h_2.q(result);
                    Q state = (Q) this.capturedReceiver;
                    // True only for a c_2 state whose a is at most the captured one's, e.g. 3 <= 5
                    // is true and 6 <= 5 is false.
                    return Boolean.valueOf(state instanceof c_2 && state.a <= ((Q) arg).a);
                case 1:
                    e1.h_2.q(result);
                    return ((H0.J_2) this.capturedReceiver).d("taskId=" + ((String) arg)).g.get();
                case 2:
                    String taskId = (String) arg;
                    e1.h_2.q(result);
                    Context context = ((b1.z_2) this.capturedReceiver).h;
                    if (context == null) {
                        K4.i_2.j("applicationContext");
                        throw null;
                    }
                    // Same tag form as case 1: task id "abc" gives "taskId=abc".
                    H0.E operation = I0.x_2.e(context).a("taskId=" + taskId);
                    // A failure while waiting is logged, not thrown, and the caller then gets
                    // Log.w's int instead of the operation result.
                    try {
                        return operation.a.g.get();
                    } catch (Throwable e) {
                        return Integer.valueOf(Log.w("BackgroundDownloader", "Could not kill task wih id " + taskId + " in operation: " + operation));
                    }

                case 3:
                    e1.h_2.q(result);
                    // REPLACE_EXISTING overwrites an existing target instead of failing because
                    // the file is already there.
                    return Files.move(((File) this.capturedReceiver).toPath(), ((File) arg).toPath(), StandardCopyOption.REPLACE_EXISTING);
                case 4:
                    e1.h_2.q(result);
                    // Returns null when the query gives no cursor or no rows; otherwise the first
                    // row's "_data" value.
                    Cursor query = ((Context) this.capturedReceiver).getContentResolver().query((Uri) arg, new String[]{"_data"}, null, null, null);
                    if (query != null) {
                        String path = null;
                        try {
                            if (query.moveToFirst()) {
                                path = query.getString(query.getColumnIndexOrThrow("_data"));
                            }
                        } catch (Throwable e) {
                            // On failure the cursor and error are passed on and the error
                            // rethrown; the close below runs only on success.
                            g1.c_2.g(query, e);
                            throw e;
                        }
                        query.close();
                        return path;
                    }

                    return null;
                case 5:
                    e1.h_2.q(result);
                    URL url = (URL) this.capturedReceiver;
                    Proxy proxy = (Proxy) arg;
                    // URL.openConnection(Proxy) rejects null, so a missing proxy means a direct
                    // connection.
                    if (proxy == null) {
                        proxy = Proxy.NO_PROXY;
                    }
                    return url.openConnection(proxy);
                case 6:
                    // Starts the block in a new coroutine and waits for its result, retrying when interrupted.
                    e1.h_2.q(result);
                    // The receiver's context must hold an interceptor, and it is used as a
                    // dispatcher.
                    z4.j_2 scopeContext = ((V4.v_2) this.capturedReceiver).c();
                    z4.f_2 interceptorKey = z4.f_2.f;
                    z4.h_2 interceptor = scopeContext.q(interceptorKey);
                    K4.i_2.c(interceptor);
                    z4.g_2 dispatcher = (z4.g_2) interceptor;
                    V4.n_2 deferred = V4.x_2.a();
                    B0.k_2 block = new B0.k_2(deferred, (J4.p_2) arg, null);
                    z4.j_2 newContext = V4.x_2.i(z4.k_2.f, dispatcher, true);
                    c5.e_2 defaultDispatcher = V4.E.a;
                    z4.j_2 coroutineContext = newContext != defaultDispatcher && newContext.q(interceptorKey) == null ? newContext.D(defaultDispatcher) : newContext;
                    V4.a_2 coroutine = new l0_2(coroutineContext, true);
                    // UNDISPATCHED runs the block on this thread until its first suspension.
                    coroutine.f0(V4.w_2.UNDISPATCHED, coroutine, block);
                    // An InterruptedException retries the wait; any other exception propagates.
                    while (!deferred.O()) {
                        try {
                            return V4.x_2.t(dispatcher, new S0.b_2(deferred, null, 8));
                        } catch (Exception e) {
                            if (!(e instanceof InterruptedException)) {
                                throw e;
                            }
                        }
                    }
                    // Afterwards the state is one of three: still incomplete, which is an error;
                    // failed, whose cause is thrown; or a value, which is unwrapped.
                    Object finalState = e0_2.f.get(deferred);
                    if (finalState instanceof V4.T_2) {
                        throw new IllegalStateException("This job has not completed yet");
                    }
                    if (finalState instanceof V4.p_2) {
                        throw ((V4.p_2) finalState).a;
                    }
                    return V4.x_2.w(finalState);

                default:
                    e1.h_2.q(result);
                    T.b_2 preferences = (T.b_2) this.capturedReceiver;
                    List list = (List) arg;
                    // A null list clears every preference; otherwise only the named keys are
                    // removed, and b() runs before each change.
                    if (list != null) {
                        for (String name : (List<String>) list) {
                            K4.i_2.f(name, "name");
                            T.e_2 key = new T.e_2(name);
                            preferences.b();
                            preferences.a.remove(key);
                        }
                        return v4.w_2.a;
                    }
                    preferences.b();
                    preferences.a.clear();
                    return v4.w_2.a;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from Files.move or openConnection leave o without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    // J4.p_2
    public final Object i(Object receiver, Object completion) {
        switch (this.stateIndex) {
            case 0:
                return ((DownloadOperation) k((Q) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            case 1:
                return ((DownloadOperation) k((V4.v_2) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            case 2:
                return ((DownloadOperation) k((V4.v_2) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            case 3:
                return ((DownloadOperation) k((V4.v_2) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            case 4:
                return ((DownloadOperation) k((V4.v_2) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            case 5:
                return ((DownloadOperation) k((V4.v_2) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            case 6:
                return ((DownloadOperation) k((V4.v_2) receiver, (z4.e_2) completion)).o(v4.w_2.a);
            default:
                DownloadOperation downloadOperation = (DownloadOperation) k((T.b_2) receiver, (z4.e_2) completion);
                v4.w_2 unit = v4.w_2.a;
                downloadOperation.o(unit);
                return unit;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged and the method never
        // returns.
        throw (T) thrown;
    }
}

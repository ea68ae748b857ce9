/*
 * Robolectric tests for the WorkManager helpers runWorker and awaitConstraintsNotMet, and for
 * resolving a content URI to a file path through DownloadOperation. The executor runs each task on
 * the calling thread, so WorkManager's trackers and serial executor need no background threads.
 */
package app.constraints

import P.DownloadOperation
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.runOperation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ConstraintsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val executor = WorkManagerTaskExecutor(Executor { it.run() })

    @Test
    fun workerWithoutAClassToRunFails() {
        // Empty input data gives the tracking worker no class to run; the two progress and
        // foreground lambdas throw if called.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, executor.serialTaskExecutor, Dispatchers.Default, executor,
            Configuration.Builder().build().workerFactory,
            { _, _, _ -> error("unused") }, { _, _, _ -> error("unused") })
        // runWorker returns a function of the scope, invoked here with runBlocking's scope;
        // failure is the expected result.
        val result = runBlocking { runWorker(ConstraintTrackingWorker(app, params))(this) }
        assertEquals(ListenableWorker.Result.failure(), result)
    }

    @Test
    fun unmetConstraintGivesItsReason() {
        val constraints = Constraints.Builder().setRequiresCharging(true).build()
        val spec = OneTimeWorkRequest.Builder(ConstraintTrackingWorker::class.java).setConstraints(constraints).build().workSpec
        // The spec requires charging, and the test expects that requirement to be reported as the
        // unmet reason.
        val reason = runBlocking { awaitConstraintsNotMet(WorkConstraintsTracker(Trackers(app, executor)), spec) }
        assertEquals(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING, reason)
    }

    @Test
    fun contentUriGivesItsDataPath() {
        Robolectric.setupContentProvider(Files::class.java, "files")
        // A matching row yields its _data column; a URI with no rows yields null.
        assertEquals("/sdcard/a.bin", runOperation(DownloadOperation(app, Uri.parse("content://files/a"), null, 4)))
        assertNull(runOperation(DownloadOperation(app, Uri.parse("content://files/none"), null, 4)))
    }

    class Files : ContentProvider() {
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_data")).apply { if (uri.path == "/a") addRow(arrayOf("/sdcard/a.bin")) }

        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        /**
         * The provider only answers queries; inserts, deletes and updates change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}

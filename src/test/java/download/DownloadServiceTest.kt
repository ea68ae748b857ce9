/*
 * Tests DownloadService and its task queueing under Robolectric against a local HTTP server that
 * answers any path with a body naming that path, or with 404 when the path starts with /missing.
 * The service-start tests go through StartRunner.startService, which drives the main looper until
 * the service stops itself or the timeout passes. The queue tests build task JSON, pass it through
 * EnqueueTasksJob and then read or cancel the WorkManager work through runOperation. Before each
 * test WorkManager is rebuilt, and after each test the server is stopped.
 */
package download

import P.DownloadOperation
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.download.EnqueueTasksJob
import app.runOperation
import com.sun.net.httpserver.HttpServer
import jobs.JobQueue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so this counts only the current test's requests.
     */
    private var hits = 0
    /**
     * Port 0 lets the system pick a free port, which url reads back; a backlog of 0 uses the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            hits++
            val body = "body of ${exchange.requestURI.path}".toByteArray()
            val found = !exchange.requestURI.path.startsWith("/missing")
            // A length of -1 sends no body, so a 404 carries headers only, while a 200 declares
            // the exact body size.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
            if (found) exchange.responseBody.write(body)
            exchange.close()
        }
        start()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Builds a JSON array with one object per id; "bad" gets the URL "bad", so tasks("t1", "bad")
     * gives a valid URL for t1 only, and enqueue reports false for the bad entry.
     */
    private fun tasks(vararg ids: String) =
        ids.joinToString(",", "[", "]") { """{"taskId":"$it","url":"${if (it == "bad") "bad" else url("/$it.bin")}"}""" }

    /**
     * Runs EnqueueTasksJob to completion on a freshly created service; the tests read its result
     * as one Boolean per task.
     */
    private fun enqueue(tasks: String) =
        runBlocking { EnqueueTasksJob(Robolectric.buildService(DownloadService::class.java).create().get(), listOf(tasks, "[]"))() }

    /**
     * Mode 1 returns the work infos tagged with the task id; the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun workInfos(taskId: String) =
        runOperation(DownloadOperation(WorkManager.getInstance(app), taskId, null, 1)) as List<WorkInfo>

    @Before
    fun initWorkManager() {
        // WorkManager keeps its instance in statics, which outlive each test's application.
        WorkManagerImpl.setDelegate(null)
        // Clears the cached default instance by reflection, because WorkManager.initialize throws
        // if an instance is already set.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun serviceSavesTheFileAndStops() {
        val service = StartRunner.startService(url("/a.bin"))
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals("body of /a.bin", File(service.filesDir, "a.bin").readText())
    }

    @Test
    fun missingFileIsTriedFiveTimes() {
        // Five server hits with no stopSelf and no file show that a 404 is requested repeatedly
        // and never saved.
        val service = StartRunner.startService(url("/missing.bin"), 5_000)
        assertEquals(5, hits)
        assertFalse(shadowOf(service).isStoppedBySelf)
        assertFalse(File(service.filesDir, "missing.bin").exists())
    }

    @Test
    fun tasksAreEnqueuedByTagAndCancelled() {
        assertEquals(listOf(true, true, false), enqueue(tasks("t1", "t2", "bad")))
        assertEquals(1, workInfos("t2").size)
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        // Mode 2, called with the service as context, cancels the work tagged t1.
        runOperation(DownloadOperation(service, "t1", null, 2))
        assertEquals(WorkInfo.State.CANCELLED, workInfos("t1").single().state)
        // Input that is not JSON yields an empty list rather than an exception.
        assertEquals(emptyList<Boolean>(), enqueue("not json"))
    }

    @Test
    fun holdingQueuePassesTheTaskOn() {
        DownloadService.holdingQueue = JobQueue
        try {
            assertEquals(listOf(true), enqueue(tasks("held")))
        } finally {
            // holdingQueue is shared across tests, so it is reset even when the assertion fails.
            DownloadService.holdingQueue = null
        }
        assertEquals("enqueued", PreferenceManager.getDefaultSharedPreferences(app).getString("held", null))
        // The held task reaches WorkManager asynchronously, so the test polls the looper until its
        // work shows up.
        StartRunner.waitFor(5_000) { workInfos("held").isNotEmpty() }
        assertEquals(1, workInfos("held").size)
    }

    @Test
    fun workerSavesTheTaskFile() {
        enqueue(tasks("w"))
        // Polls for up to ten seconds, because the worker downloads on its own thread.
        StartRunner.waitFor(10_000) { workInfos("w").single().state == WorkInfo.State.SUCCEEDED }
        assertEquals("body of /w.bin", File(app.filesDir, "w.bin").readText())
    }
}

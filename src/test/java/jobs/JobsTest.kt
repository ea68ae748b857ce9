/*
 * Tests the app.constraints job helpers under runTest, whose virtual clock lets the timer test
 * skip minutes instantly. Each helper returns a block that takes a coroutine scope, and the tests
 * invoke it with the test scope. The job helper builds a TrackedJob with one InternalTask per
 * trace name and registers it in JobRegistry.jobs under its id, so helpers that look a job up by
 * id can find it. Every test uses a different id, because the registry is shared across tests.
 */
package jobs

import app.constraints.awaitResult
import app.constraints.executeTask
import app.constraints.runCollector
import app.constraints.runJob
import app.constraints.startRunTimer
import app.constraints.updateTaskProgress
import channel.ProgressMessage
import download.TaskStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer

class JobsTest {
    private fun job(id: String, vararg traces: String, work: suspend () -> Unit = {}) =
        TrackedJob(id, traces.map { InternalTask(TaskModel(it)) }, ByteBuffer.wrap(byteArrayOf(7)), work)
            .also { JobRegistry.jobs[id] = it }

    @Test
    fun updateTaskProgressStoresProgressAndReportsTheAverage() = runTest {
        val job = job("j", "a", "b")
        job.internalTasks[1].progress = 1.0
        // An unknown job, an unknown task and the values 0.0 and 1.0 must leave task a at 0.0 and
        // report nothing, as the assertions below require.
        for (args in listOf(listOf("x", "a", 0.5), listOf("j", "x", 0.5), listOf("j", "a", 0.0), listOf("j", "a", 1.0))) {
            updateTaskProgress(ProgressMessage(args))(this)
        }
        assertEquals(0.0, job.internalTasks[0].progress, 0.0)
        assertNull(job.progressMessages.tryReceive().getOrNull())
        // With a at 0.5 and b at 1.0, the reported average is (0.5 + 1.0) / 2 = 0.75, after the
        // job id in the payload.
        updateTaskProgress(ProgressMessage(listOf("j", "a", 0.5)))(this)
        assertEquals(0.5, job.internalTasks[0].progress, 0.0)
        assertEquals(listOf("j", 0.75), (job.progressMessages.receive().payload as List<*>).take(2))
        // Within the interval the next progress is stored but not reported.
        updateTaskProgress(ProgressMessage(listOf("j", "a", 0.6)))(this)
        assertEquals(0.6, job.internalTasks[0].progress, 0.0)
        assertNull(job.progressMessages.tryReceive().getOrNull())
    }

    @Test
    fun runJobRunsTheWorkThenFails() = runTest {
        var ran = false
        val job = job("r") { ran = true }
        // The work runs first, and afterwards the job's latest status is failed.
        runJob(job)(this)
        assertTrue(ran)
        assertEquals(TaskStatus.failed, job.status.latest)
    }

    @Test
    fun runTimerFlagsAfterNineMinutes() = runTest {
        val timer = RunTimer()
        launch(block = startRunTimer(timer))
        // Nine minutes is 540,000 ms, so at 539,999 the limit is not yet reached. advanceTimeBy
        // does not run a task due exactly at the new time, so runCurrent is needed after the final
        // millisecond.
        advanceTimeBy(539_999)
        assertFalse(timer.limitReached)
        advanceTimeBy(1)
        runCurrent()
        assertTrue(timer.limitReached)
    }

    @Test
    fun blocksRunTaskFlowAndDeferred() = runTest {
        var ran = false
        executeTask(job("e") { ran = true })(this)
        assertTrue(ran)
        val seen = mutableListOf<Int>()
        // The collector finishes the flow before it returns, so all three values are already
        // recorded.
        runCollector(flowOf(1, 2, 3).onEach { seen += it })(this)
        assertEquals(listOf(1, 2, 3), seen)
        assertEquals(5, awaitResult(CompletableDeferred(5))(this))
    }
}

/*
 * Keeps tracked jobs by key in a shared concurrent map and defines a job that runs its work on
 * execute and throttles its progress reports. A caller checks shouldReportProgress before
 * reportProgress, which records the value and time the next check compares against and queues the
 * message on an unbounded channel.
 */
package jobs

import background.BackgroundTask
import channel.ProgressMessage
import download.TaskStatus
import kotlinx.coroutines.channels.Channel
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

object JobRegistry {
    val jobs = ConcurrentHashMap<String, TrackedJob>()
}

class TaskModel(val traceId: String)

class InternalTask(val model: TaskModel, var progress: Double = 0.0)

class RunTimer {
    @Volatile
    var limitReached = false
}

/** A job of several internal tasks; its work runs in [execute], and it reports its progress. */
class TrackedJob(
    val jobTag: String,
    val internalTasks: List<InternalTask>,
    val ws: ByteBuffer,
    private val work: suspend () -> Unit
) : BackgroundTask {
    val progressMessages = Channel<ProgressMessage>(Channel.UNLIMITED)
    val status = Status()
    /**
     * Starting at -1.0 and 0 lets the first real non-negative report through.
     */
    private var lastProgress = -1.0
    private var lastReportMillis = 0L

    override suspend fun execute() = work()

    /**
     * With the last report at 1000 ms, progress 0.4 at 1400 ms is refused and at 1500 ms allowed;
     * a value equal to the last reported one is always refused.
     */
    fun shouldReportProgress(progress: Double, now: Long) =
        progress != lastProgress && now - lastReportMillis >= REPORT_INTERVAL_MILLIS

    fun reportProgress(progress: Double, tag: String, bytes: ByteArray) {
        lastProgress = progress
        lastReportMillis = System.currentTimeMillis()
        progressMessages.trySend(ProgressMessage(listOf(tag, progress, bytes)))
    }

    class Status {
        @Volatile
        var latest: TaskStatus? = null
            private set

        fun post(status: TaskStatus) {
            latest = status
        }
    }

    companion object {
        const val REPORT_INTERVAL_MILLIS = 500L
    }
}

/*
 * Builds suspend blocks with a CoroutineScope receiver for callers to launch, and no function here
 * starts a coroutine itself. Most blocks forward to one call on their argument, such as running a
 * worker, collecting a flow, running a job or awaiting a deferred. updateTaskProgress reads a
 * positional payload, stores one task's progress and averages it over the job's tasks before
 * reporting.
 */
package app.constraints

import androidx.work.impl.workers.ConstraintTrackingWorker

import background.BackgroundAction
import background.BackgroundTask

import channel.ProgressMessage

import download.TaskStatus

import jobs.JobQueue
import jobs.JobRegistry
import jobs.RunTimer
import jobs.TrackedJob

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

fun runWorker(worker: ConstraintTrackingWorker): suspend CoroutineScope.() -> Any? = {
    worker.doWork()
}

fun runCollector(flow: Flow<*>): suspend CoroutineScope.() -> Unit = {
    flow.collect()
}

// Arguments: job id, trace id of the task and its progress.
fun updateTaskProgress(message: ProgressMessage): suspend CoroutineScope.() -> Unit? = {
    val args = message.payload as List<*>
    val jobId = args[0] as String
    val traceId = args[1] as String
    val progress = args[2] as Double
    val job = JobRegistry.jobs[jobId]
    if (job != null) {
        val task = job.internalTasks.firstOrNull { t -> t.model.traceId == traceId }
        // Values of exactly 0.0 or 1.0 are ignored, so the task keeps its previous progress.
        if (task != null && progress > 0.0 && progress < 1.0) {
            task.progress = progress
            // The size is nonzero here because a task was found; two tasks at 0.5 and 0.3 give
            // 0.4.
            val total = job.internalTasks.sumOf { t -> t.progress } / job.internalTasks.size
            // The job decides from the total and the current time whether to report.
            if (job.shouldReportProgress(total, System.currentTimeMillis())) {
                job.reportProgress(total, job.jobTag, job.ws.array())
            }
        }
    }
    null
}

fun processQueue(): suspend CoroutineScope.() -> Unit = {
    for (request in JobQueue.requests) {
        // processNext is called once for each entry the loop visits in JobQueue.requests.
        JobQueue.processNext()
    }
}

// Once the job has finished running, its status is set to failed.
fun runJob(job: TrackedJob): suspend CoroutineScope.() -> Any? = {
    job.execute()
    job.status.post(TaskStatus.failed)
}

// Flags the timer after 540000 ms (nine minutes).
fun startRunTimer(timer: RunTimer): suspend CoroutineScope.() -> Unit = {
    delay(540000L)
    timer.limitReached = true
}

fun performAction(action: BackgroundAction): suspend CoroutineScope.() -> Unit = {
    action.perform()
}

fun executeTask(task: BackgroundTask): suspend CoroutineScope.() -> Unit = {
    task.execute()
}

fun awaitResult(deferred: CompletableDeferred<*>): suspend CoroutineScope.() -> Any? = {
    deferred.await()
}

/*
 * Queues downloads through WorkManager: enqueueTask puts a task into the request's input as JSON,
 * and DownloadWorker decodes it and saves the URL with Downloader. The work succeeds only when the
 * download returns; missing input or an IOException fails it. updateTaskStatus records a status
 * name in shared preferences.
 */
package worker

import android.content.Context
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import download.DownloadService
import download.Downloader
import download.Task
import download.TaskStatus
import kotlinx.serialization.json.Json
import java.io.IOException

const val KEY_TASK = "task"
const val KEY_META_DATA = "metaData"

/** Downloads the URL of the task in its input into the app's files dir. */
class DownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // A missing task string fails the work at once, before any decoding.
        val task = Json.decodeFromString(Task.serializer(), inputData.getString(KEY_TASK) ?: return Result.failure())
        return try {
            Downloader(applicationContext.filesDir).download(task.url)
            Result.success()
        } catch (e: IOException) {
            Result.failure()
        }
    }
}

/** Enqueues a DownloadWorker for the task, tagged "taskId=" + its id; true once enqueued. */
fun enqueueTask(
    context: Context,
    task: Task,
    metaData: String?,
    notificationConfigJsonString: String?,
    service: DownloadService
): Boolean {
    val input = Data.Builder()
        .putString(KEY_TASK, Json.encodeToString(Task.serializer(), task))
        .putString(KEY_META_DATA, metaData)
        .build()
    val request = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
        .addTag("taskId=" + task.taskId)
        .setInputData(input)
        .build()
    // result.get() blocks the caller until WorkManager has accepted the request and throws if
    // enqueueing failed, so reaching the return means it was enqueued.
    WorkManager.getInstance(context).enqueue(request).result.get()
    return true
}

/** Stores the task's status under its id. */
fun updateTaskStatus(task: Task, status: TaskStatus, prefs: SharedPreferences, context: Context) {
    // apply writes asynchronously, and a later status for the same id overwrites the earlier one.
    prefs.edit().putString(task.taskId, status.name).apply()
}

/*
 * Decodes a JSON list of tasks and a parallel JSON list of optional metadata, then tries to
 * enqueue each task. It returns one Boolean per task. Tasks whose URL fails parsing or decoding
 * are rejected up front. When DownloadService.holdingQueue is set, tasks go there; otherwise
 * enqueueTask handles them.
 */
package app.download

import android.util.Log
import androidx.preference.PreferenceManager
import download.DownloadService
import download.EnqueueItem
import download.Task
import download.TaskMetaData
import download.TaskStatus
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import worker.enqueueTask
import worker.updateTaskStatus
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

class EnqueueTasksJob(private val service: DownloadService, private val task: Any) {
    suspend operator fun invoke(): List<Boolean> {
        // Expects a list whose first two elements are the tasks JSON and the metadata JSON. A
        // failing cast or a shorter list throws outside the try below.
        val taskPair = task as List<String>
        val tasksJson = taskPair[0]
        val metaDatasJson = taskPair[1]
        try {
            val tasks: List<Task> = Json.decodeFromString(ListSerializer(Task.serializer()), tasksJson)
            val metaDatas: List<TaskMetaData?> =
                Json.decodeFromString(ListSerializer(TaskMetaData.serializer().nullable), metaDatasJson)
            val result = mutableListOf<Boolean>()

            tasks.forEachIndexed { index, task ->
                val metaData = metaDatas.getOrNull(index)
                val metaDataJsonString = metaData?.let { Json.encodeToString(TaskMetaData.serializer(), it) }
                val enqueued = try {
                    try {
                        // checks that the url can be parsed and decoded
                        URL(task.url)
                        URLDecoder.decode(task.url, "UTF-8")
                    } catch (e: MalformedURLException) {
                        Log.i("BackgroundDownloader", "MalformedURLException for taskId ${task.taskId}")
                        result.add(false)
                        // Returns from the lambda only, recording false and moving to the next
                        // task, so the result keeps one entry per task.
                        return@forEachIndexed
                    } catch (e: IllegalArgumentException) {
                        Log.i("BackgroundDownloader", "Could not url-decode url for taskId ${task.taskId}")
                        result.add(false)
                        return@forEachIndexed
                    }

                    // The value of this if, either enqueueTask's result or true, becomes enqueued.
                    if (DownloadService.holdingQueue == null)
                        enqueueTask(
                            context = service.applicationContext,
                            task = task,
                            metaData = metaDataJsonString,
                            notificationConfigJsonString = null,
                            service = service
                        ) else {
                        Log.i("BackgroundDownloader", "Enqueueing task with id ${task.taskId} to the HoldingQueue")
                        DownloadService.holdingQueue?.enqueue(
                            EnqueueItem(
                                service.applicationContext,
                                task,
                                metaDataJsonString,
                                null,
                                service
                            )
                        )
                        // On the holding-queue path, the task's status is recorded as enqueued
                        // here and the task is reported as true.
                        updateTaskStatus(
                            task,
                            TaskStatus.enqueued,
                            PreferenceManager.getDefaultSharedPreferences(service.applicationContext),
                            context = service.applicationContext
                        )
                        true
                    }
                } catch (e: Exception) {
                    // Any other failure marks only this task false, and processing continues with
                    // the next task.
                    Log.e("BackgroundDownloader", "Error processing task ${task.taskId}: ${e.message}")
                    false
                }

                result.add(enqueued)
            }
            return result
        } catch (e: Exception) {
            Log.e("BackgroundDownloader", "Error decoding JSON: ${e.message}")
            // If either list fails to decode, callers get no entry for any task.
            return emptyList()
        }
    }
}

package download

import android.content.Context
import kotlinx.serialization.Serializable

@Serializable
data class Task(val taskId: String, val url: String)

/** What a caller attaches to a task; it travels with the task as JSON. */
@Serializable
data class TaskMetaData(val metaData: String = "")

enum class TaskStatus { enqueued, failed }

/** A task held by the holding queue, with what enqueueTask needs for it. */
data class EnqueueItem(
    val context: Context,
    val task: Task,
    val metaData: String?,
    val notificationConfigJsonString: String?,
    val service: DownloadService
)

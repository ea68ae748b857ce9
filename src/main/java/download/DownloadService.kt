package download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.constraints.performAction
import background.BackgroundAction
import jobs.JobQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Downloads the URL in the data of each intent it is started with, and stops itself for that
 * start once the download worked.
 */
class DownloadService : Service() {
    var downloader: Downloader? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        downloader = Downloader(filesDir)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.dataString ?: return START_NOT_STICKY
        scope.launch(block = performAction(BackgroundAction { IntentRetryHandler(this, url, startId).handle() }))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        downloader = null
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** When set, EnqueueTasksJob hands tasks to this queue instead of enqueueing them. */
        var holdingQueue: JobQueue? = null
    }
}

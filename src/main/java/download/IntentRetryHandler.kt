/*
 * Retries one download for a service start ID, running each attempt on the main thread and waiting
 * on a deferred passed to runDownload.
 */
package download

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class IntentRetryHandler(
    private val service: DownloadService,
    private val url: String,
    private val startId: Int
) {
    suspend fun handle() {
        var succeeded = false
        var i = 0
        // Up to 5 attempts; stops at the first success, otherwise backs off exponentially
        while (!succeeded && i < 5) {
            val deferred = CompletableDeferred<Boolean>()
            try {
                // A null downloader counts as a failed attempt and still backs off.
                if (service.downloader != null) {
                    withContext(Dispatchers.Main) {
                        runDownload(service, url, startId, deferred)
                    }
                    succeeded = deferred.await()
                }
            } catch (e: Exception) {
                // Any exception also counts as a failure and falls through to the backoff.
                Log.v("BackgroundDownloader", "Exception in handleIntent: $e")
            }
            if (succeeded) break
            // Waits 100, 200, 400, 800, then 1600 ms, even after the last failure.
            delay(100L shl i)
            i++
        }
    }
}

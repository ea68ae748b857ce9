package download

import P.DownloadOperation
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

/** Saves the body of a URL into [dir] under the URL's last path segment. */
class Downloader(private val dir: File, private val proxy: Proxy? = null) {
    /** Returns the saved file; an HTTP error status throws and saves nothing. */
    suspend fun download(url: String): File = withContext(Dispatchers.IO) {
        val connection = run(DownloadOperation(URL(url), proxy, null, 5)) as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            val target = File(dir, URL(url).path.substringAfterLast('/'))
            val temp = File.createTempFile(target.name, ".part", dir)
            connection.inputStream.use { input -> temp.outputStream().use { input.copyTo(it) } }
            run(DownloadOperation(temp, target, null, 3))
            target
        } finally {
            connection.disconnect()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run(operation: DownloadOperation): Any? =
        withContext(Dispatchers.IO, operation as suspend CoroutineScope.() -> Any?)
}

/**
 * Downloads [url] with the service's downloader off the main thread; [deferred] gets whether it
 * worked, and success stops the service for [startId].
 */
suspend fun runDownload(service: DownloadService, url: String, startId: Int, deferred: CompletableDeferred<Boolean>) {
    val saved = try {
        service.downloader?.download(url)
    } catch (e: IOException) {
        Log.w("BackgroundDownloader", "Download of $url failed: $e")
        null
    }
    deferred.complete(saved != null)
    if (saved != null) service.stopSelf(startId)
}

package download

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The host's part in starting the service: `mvn -B test -Dtest=StartRunner -Durl=<url>`. */
@RunWith(RobolectricTestRunner::class)
class StartRunner {
    @Test
    fun start() {
        val url = System.getProperty("url") ?: error("give the URL with -Durl=")
        val service = startService(url)
        val file = File(service.filesDir, Uri.parse(url).lastPathSegment!!)
        println("saved ${file.absolutePath} (${file.length()} bytes)")
    }

    companion object {
        /** Starts the service on [url] and runs the main looper until it stops itself or gives up. */
        fun startService(url: String, timeoutMillis: Long = 30_000): DownloadService {
            val controller = Robolectric.buildService(DownloadService::class.java, Intent().setData(Uri.parse(url)))
            val service = controller.create().startCommand(0, 1).get()
            waitFor(timeoutMillis) { shadowOf(service).isStoppedBySelf }
            controller.destroy()
            return service
        }

        /** Runs the main looper until [done] or the timeout. */
        fun waitFor(timeoutMillis: Long, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!done() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
        }
    }
}

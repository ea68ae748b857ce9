/*
 * Unit tests for download helpers: DownloadOperation built with several argument sets, CombineJob,
 * GeneratorSequence and TaskPrerequisite's argument check. runOperation runs an operation as a
 * suspend block on the IO dispatcher, the way Downloader.run does, blocking until it yields a
 * value or throws.
 */
package app

import P.DownloadOperation
import P0.TaskPrerequisite
import app.download.CombineJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import sequence.GeneratorSequence
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@Suppress("UNCHECKED_CAST")
fun runOperation(operation: DownloadOperation): Any? =
    runBlocking { withContext(Dispatchers.IO, operation as suspend CoroutineScope.() -> Any?) }

class LibraryTest {
    @Test
    fun moveReplacesAnExistingFile() {
        val from = File.createTempFile("from", ".part").apply { writeText("new") }
        val to = File.createTempFile("target", ".bin").apply { writeText("old") }
        // Expects the target's old text replaced by the source's and the source removed.
        runOperation(DownloadOperation(from, to, null, 3))
        assertEquals("new", to.readText())
        assertTrue(!from.exists())
    }

    @Test
    fun nullProxyOpensADirectConnection() {
        // Only the url of the returned connection is checked, so nothing needs to answer at
        // 127.0.0.1.
        val connection = runOperation(DownloadOperation(URL("http://127.0.0.1/a.bin"), null, null, 5))
        assertEquals(URL("http://127.0.0.1/a.bin"), (connection as HttpURLConnection).url)
    }

    @Test
    fun blockRunsToItsValueOrRethrows() {
        val value: suspend CoroutineScope.() -> Any? = { delay(1); 42 }
        // Casting the suspend lambda to Function2 lets it go to the two-argument form; its value
        // comes back, and a thrown exception leaves runOperation unchanged.
        assertEquals(42, runOperation(DownloadOperation(value as Function2<Any?, Any?, Any?>, null)))
        val failure: suspend CoroutineScope.() -> Any? = { throw IllegalStateException("boom") }
        val thrown = assertThrows(IllegalStateException::class.java) {
            runOperation(DownloadOperation(failure as Function2<Any?, Any?, Any?>, null))
        }
        assertEquals("boom", thrown.message)
    }

    @Test
    fun combineWaitsForEveryFlow() {
        val out = mutableListOf<List<Any?>>()
        val late = flow { delay(50); emit("a") }
        runBlocking {
            // The first flow ends at once with 2 as its latest value and the second emits after 50
            // ms; a single list [2, "a"] is expected, so nothing is emitted until every flow has a
            // value.
            CombineJob(arrayOf(flowOf(1, 2), late), { arrayOfNulls(2) }, { emit(it.toList()) },
                FlowCollector { out += it as List<Any?> })(this)
        }
        assertEquals(listOf(listOf(2, "a")), out)
    }

    @Test
    fun generatorEndsAtNull() {
        // 1 → 2 → 3, then 3 gives null, so the sequence ends after three values.
        val sequence = GeneratorSequence({ 1 }, { if (it < 3) it + 1 else null })
        assertEquals(listOf(1, 2, 3), sequence.toList())
        val iterator = sequence.iterator()
        repeat(3) { iterator.next() }
        // Past the last value, next throws rather than returning null.
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
    }

    @Test
    fun prerequisiteIdIsRequired() {
        // A null id is expected to be rejected at construction.
        assertThrows(NullPointerException::class.java) { TaskPrerequisite("task", null) }
    }
}

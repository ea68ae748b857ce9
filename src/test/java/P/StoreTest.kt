/*
 * Exercises StorageDataStore over real files in a temporary folder: persistence across stores,
 * read failures reaching collectors, preference edits, and how data collectors share one
 * update-notification job. store builds a store on a named file with a replaceable coordinator
 * factory, and until polls a condition every 5 ms and fails after 5 s.
 */
package P

import androidx.core.util.Consumer
import androidx.datastore.core.InterProcessCoordinator
import androidx.datastore.core.createSingleProcessCoordinator
import androidx.datastore.core.okio.OkioSerializer
import androidx.datastore.core.okio.OkioStorage
import androidx.datastore.preferences.core.*
import java.io.File
import java.io.IOException
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StoreTest {
    @get:Rule val tmp = TemporaryFolder()

    class Text(val fail: Boolean = false) : OkioSerializer<String> {
        override val defaultValue = ""
        // Yields so that reads and writes suspend the store's state machines.
        override suspend fun readFrom(source: BufferedSource) = yield().let { if (fail) throw IOException("bad") else source.readUtf8() }
        override suspend fun writeTo(t: String, sink: BufferedSink) = yield().also { sink.writeUtf8(t) }
    }

    /**
     * Each name maps to its own file under the temporary root, so two stores built with one name
     * share persisted data.
     */
    fun <T> store(name: String, ser: OkioSerializer<T>, scope: CoroutineScope, co: (String) -> InterProcessCoordinator = ::createSingleProcessCoordinator) =
        StorageDataStore(OkioStorage(FileSystem.SYSTEM, ser, { p, _ -> co(p.toString()) }) { File(tmp.root, name).toOkioPath() }, scope)

    suspend fun until(done: () -> Boolean) = withTimeout(5000) { while (!done()) delay(5) }

    @Test fun valuesPersistAndReadFailuresSurface() = runBlocking {
        // A child scope lets the test end this store without ending runBlocking.
        val scope = CoroutineScope(coroutineContext + Job())
        val first = store("a", Text(), scope)
        assertEquals("v", first.updateData { "v" })
        assertEquals("v", first.data.first())
        scope.cancel()
        // Cancelling the first store's scope closed its connection, so a second store on the same
        // file can read what it wrote.
        assertEquals("v", store("a", Text(), this).data.first())
        File(tmp.root, "c").writeText("x")
        // Writing the file first means a read reaches the failing serializer, whose IOException
        // comes out of data.first().
        val e = runCatching { store("c", Text(fail = true), this).data.first() }.exceptionOrNull()
        assertEquals("bad", (e as IOException).message)
    }

    @Test fun editRemovesNamedKeysOrAll() = runBlocking {
        val store = store("p.preferences_pb", PreferencesSerializer, this)
        val names: suspend () -> List<String> = { store.data.first().asMap().keys.map { it.name } }
        store.edit { p -> listOf("a", "b", "c").forEach { p[stringPreferencesKey(it)] = it } }
        // The operation built from a key list is expected to remove those keys, leaving c; built
        // with null it is expected to clear every key.
        store.edit(DownloadOperation(listOf("a", "b"), null, 7) as suspend (MutablePreferences) -> Unit)
        assertEquals(listOf("c"), names())
        store.edit(DownloadOperation(null, null, 7) as suspend (MutablePreferences) -> Unit)
        assertEquals(listOf<String>(), names())
    }

    @Test fun collectorsGetEveryValueAndShareOneUpdateJob() = runBlocking {
        var starts = 0
        var stops = 0
        val scope = CoroutineScope(coroutineContext + Job())
        // The coordinator counts how often its update-notification flow starts and is cancelled;
        // that flow never emits.
        val store = store("b", Text(), scope) {
            object : InterProcessCoordinator by createSingleProcessCoordinator(it) {
                override val updateNotifications = flow<Unit> { starts++; try { awaitCancellation() } finally { stops++ } }
            }
        }
        val slow = mutableListOf<String>()
        val fast = mutableListOf<Any>()
        val a = launch { store.data.collect { delay(20); slow += it } }
        // The second collector goes through ResultCollector with a Consumer and is expected to see
        // the same values as the plain collector.
        val b = launch { store.data.collect(ResultCollector(1, Consumer<Any> { fast += it })) }
        for ((i, v) in listOf("x", "y", "z").withIndex()) {
            // Waiting until both lists hold the previous value before each update lets both
            // collectors see every value, starting with the default empty string.
            until { slow.size > i && fast.size > i }
            store.updateData { v }
        }
        until { slow.size == 4 && fast.size == 4 }
        assertEquals(listOf("", "x", "y", "z"), slow)
        assertEquals(slow, fast)
        a.cancelAndJoin()
        delay(50)
        // With b still collecting, the count stays above zero and the shared job keeps running.
        assertEquals(0, stops)
        b.cancel()
        // Cancelling the last collector makes removeCollector cancel the job; starts of 1 shows
        // both collectors shared one job.
        until { stops == 1 }
        assertEquals(1, starts)
        scope.cancel()
    }
}

/*
 * A process-wide queue of enqueue items: enqueue stores an item and signals requests, and
 * processNext hands the oldest one to enqueueTask. A coroutine from processQueue is launched when
 * the object is first used.
 */
package jobs

import app.constraints.processQueue
import download.EnqueueItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import worker.enqueueTask
import java.util.concurrent.ConcurrentLinkedQueue

/** Holds tasks and passes them on to WorkManager one at a time, oldest first. */
object JobQueue {
    val requests = Channel<Unit>(Channel.UNLIMITED)
    private val items = ConcurrentLinkedQueue<EnqueueItem>()

    init {
        CoroutineScope(Dispatchers.Default).launch(block = processQueue())
    }

    fun enqueue(item: EnqueueItem) {
        items.add(item)
        // The channel is unlimited, so trySend fails only if it is closed; one signal is sent per
        // item.
        requests.trySend(Unit)
    }

    fun processNext() {
        // An empty queue makes this a no-op.
        val item = items.poll() ?: return
        enqueueTask(item.context, item.task, item.metaData, item.notificationConfigJsonString, item.service)
    }
}

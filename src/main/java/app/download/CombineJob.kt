/*
 * Combines several flows into snapshots of their latest values. One FlowMergeJob per flow feeds
 * index-tagged values into a shared channel. This loop records those values and, once every flow
 * has produced one, hands transform a copy. The loop ends when the channel closes after the last
 * flow completes.
 */
package app.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class CombineJob(
    private val flows: Array<Flow<Any?>>,
    private val arrayFactory: () -> Array<Any?>,
    private val transform: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
    private val collector: FlowCollector<Any?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val size = flows.size
        // With no flows, nothing is launched and nothing is emitted.
        if (size == 0) return
        val latestValues = arrayOfNulls<Any?>(size)
        latestValues.fill(UNINITIALIZED)
        val resultChannel = Channel<IndexedValue<Any?>>(size)
        val nonClosed = AtomicInteger(size)
        // Counts flows that still have no value; a snapshot is emitted only once it reaches zero.
        var remainingAbsentValues = size
        for (i in 0 until size) {
            scope.launch { FlowMergeJob(flows, i, nonClosed, resultChannel)() }
        }
        // each flow contributes at most one value per round (epoch)
        val lastReceivedEpoch = ByteArray(size)
        var currentEpoch: Byte = 0
        while (true) {
            ++currentEpoch
            var element = resultChannel.receiveCatching().getOrNull() ?: break
            while (true) {
                val index = element.index
                val previous = latestValues[index]
                latestValues[index] = element.value
                if (previous === UNINITIALIZED) --remainingAbsentValues
                // A second value from one flow within a round stops the drain; it has already
                // replaced that flow's earlier value.
                if (lastReceivedEpoch[index] == currentEpoch) break
                lastReceivedEpoch[index] = currentEpoch
                // tryReceive drains values already buffered without suspending.
                element = resultChannel.tryReceive().getOrNull() ?: break
            }
            if (remainingAbsentValues == 0) {
                val results = arrayFactory()
                // A fresh array keeps later rounds, which keep writing latestValues, from changing
                // what transform received.
                latestValues.copyInto(results)
                collector.transform(results)
            }
        }
    }
}

// Marks a flow that has produced no value yet; no flow emits it.
private object UNINITIALIZED

/*
 * Collects one flow into the shared channel and, in finally, counts that flow as finished.
 * Whichever flow finishes last, normally or by failure, closes the channel, which ends
 * CombineJob's loop.
 */
package app.download

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.atomic.AtomicInteger

class FlowMergeJob(
    private val flows: Array<Flow<Any?>>,
    private val index: Int,
    private val remaining: AtomicInteger,
    private val channel: SendChannel<IndexedValue<Any?>>
) {
    suspend operator fun invoke() {
        try {
            flows[index].collect(ChannelEmitter(channel, index))
        } finally {
            if (remaining.decrementAndGet() == 0) {
                channel.close()
            }
        }
    }
}

/*
 * Forwards each value a flow collects into a shared channel, tagged with that flow's index, then
 * yields so sibling collectors can run.
 */
package app.download

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class ChannelEmitter(
    private val channel: SendChannel<IndexedValue<Any?>>,
    private val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        channel.send(IndexedValue(index, value))
        // gives the other flows a chance to emit
        yield()
    }
}

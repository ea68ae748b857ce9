/*
 * Two suspend contracts: an action to perform and a task to execute.
 */
package background

fun interface BackgroundAction {
    suspend fun perform()
}

interface BackgroundTask {
    suspend fun execute()
}

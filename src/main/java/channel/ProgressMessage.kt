/*
 * Carries one progress update; the payload's type is left open.
 */
package channel

data class ProgressMessage(val payload: Any)

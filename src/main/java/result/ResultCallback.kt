/*
 * Outcome sink: success with a result, or error with details and a message.
 */
package result

// Where an operation reports its outcome.
interface ResultCallback {
    fun success(result: Any?)

    fun error(
        details: Any?,
        message: String?,
    )
}

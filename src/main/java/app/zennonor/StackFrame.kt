/*
 * Describes a frame that links to its caller's frame and may supply a stack trace element.
 */
package app.zennonor

internal interface StackFrame {
    val callerFrame: StackFrame?

    fun getStackTraceElement(): StackTraceElement?
}

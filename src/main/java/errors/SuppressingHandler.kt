/*
 * Implements the helper's suppression hook by recording the exception as suppressed on the cause
 * through Throwable.addSuppressed.
 */
package errors

import app.exceptions.SuppressionHelper

open class SuppressingHandler : SuppressionHelper()
{
    override fun addSuppressed(cause: Throwable, exception: Throwable)
    {
        cause.addSuppressed(exception)
    }
}

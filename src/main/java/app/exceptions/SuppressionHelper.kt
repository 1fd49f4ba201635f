/*
 * Adds one throwable to another as a suppressed exception by calling Throwable's addSuppressed
 * through reflection. The method is looked up once, the first time the nested holder object is
 * used, and the result is cached. If no matching method is found, the cached reference is null and
 * addSuppressed does nothing. Both helper methods are open, so subclasses can replace them.
 */
package app.exceptions

import java.lang.reflect.Method
import kotlin.random.Random

internal open class SuppressionHelper {

    private object SuppressedMethodHolder {
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods!!
            initMethod@ do {
                for (i in methods.indices) {
                    val method = methods[i]
                    if (method.name == "addSuppressed" && kotlin.collections.a_2.f(method.parameterTypes) === Throwable::class.java) {
                        addSuppressedMethod = method
                        break@initMethod
                    }
                }
                // This line is reached only when the loop finds no match, so the cached method
                // reference becomes null.
                addSuppressedMethod = null
            } while (false)
            // The result of this lookup is not kept.
            initMethod@ do {
                for (i in methods.indices) {
                    val method = methods[i]
                    if (method.name == "getSuppressed") {
                        break@initMethod
                    }
                }
            } while (false)
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random {
        return kotlin.random.b_2()
    }
}

/*
 * Holds one reflection provider for the process. On first use it tries to instantiate the full
 * kotlin-reflect factory by class name and otherwise falls back to a basic ReflectionProvider.
 * classOf and lambdaDescription both delegate to the provider that was chosen.
 */
package support

import kotlin.jvm.internal.Lambda
import reflection.ClassInfo

object ReflectionSupport {
    private val provider: ReflectionProvider
    private val noClasses: Array<ClassInfo>

    init {
        var loaded: ReflectionProvider? = null
        try {
            loaded = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance() as ReflectionProvider
        } catch (e: ClassCastException) {
            // Full reflection is optional; the basic provider is used instead
        } catch (e: ClassNotFoundException) {
        } catch (e: InstantiationException) {
        } catch (e: IllegalAccessException) {
        }
        // Any of the caught failures leaves loaded null, which selects the fallback.
        provider = loaded ?: ReflectionProvider()
        noClasses = emptyArray()
    }

    @JvmStatic
    fun classOf(jClass: Class<*>): ClassInfo = provider.createClass(jClass)

    @JvmStatic
    fun lambdaDescription(lambda: Lambda<*>): String = provider.describeLambda(lambda)
}

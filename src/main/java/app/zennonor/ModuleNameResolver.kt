/*
 * Finds the Java module name of a continuation's class by chaining three reflective calls. The
 * three methods are looked up on first use and cached. If any lookup throws, a shared failure
 * marker is cached instead, and every later call returns null. Each step in the chain returns null
 * if its method or its result is missing.
 */
package app.zennonor

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

private object ModuleNameResolver {
    private val FAILED_LOOKUP = ReflectionCache(null, null, null)
    private var cachedMethods: ReflectionCache? = null

    fun getModuleName(continuation: BaseContinuationImpl): String? {
        val cache = cachedMethods ?: resolveMethods(continuation)
        if (cache === FAILED_LOOKUP) return null
        val `class` = continuation.javaClass
        val module = cache.classGetModule?.invoke(`class`) ?: return null
        val descriptor = cache.moduleGetDescriptor?.invoke(module) ?: return null
        val name = cache.descriptorGetName?.invoke(descriptor)
        return when (name) {
            is String -> name
            else -> null
        }
    }

    private fun resolveMethods(impl: BaseContinuationImpl): ReflectionCache {
        val result = try {
            cachedMethods = calculateReflection(impl)
            cachedMethods!!
        } catch (e: Exception) {
            FAILED_LOOKUP
        }
        // The failure marker is stored as well, so a lookup that failed is never retried.
        cachedMethods = result
        return result
    }

    private fun calculateReflection(impl: BaseContinuationImpl): ReflectionCache {
        // getModule is looked up on Class directly, while Module and ModuleDescriptor are loaded
        // by name through the continuation's class loader.
        val classGetModule = Class::class.java.getDeclaredMethod("getModule")
        val moduleGetDescriptor = impl.javaClass.classLoader
            .loadClass("java.lang.Module")
            .getDeclaredMethod("getDescriptor")
        val descriptorGetName = impl.javaClass.classLoader
            .loadClass("java.lang.module.ModuleDescriptor")
            .getDeclaredMethod("name")

            return ReflectionCache(classGetModule, moduleGetDescriptor, descriptorGetName)
    }

    private class ReflectionCache(
        val classGetModule: Method?,
        val moduleGetDescriptor: Method?,
        val descriptorGetName: Method?
    )
}

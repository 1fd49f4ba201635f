/*
 * Wraps a single value with data-class equality, hashing and copy.
 */
package utils

data class Optional<out T>(val value: T)

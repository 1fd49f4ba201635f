/*
 * Shorthand factory that wraps any value, including null, in Optional.
 */
package utils

fun <T> of(value: T): Optional<T> = Optional(value)

package support

import java.util.Arrays

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

/** Copies the elements of [collection] into a new array sized to fit them. */
fun toObjectArray(collection: Collection<*>): Array<Any?> {
    // size is only a first guess. The loop follows the iterator, so the result matches what was
    // actually iterated even if the collection changes during the copy.
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                val count = index + 1
                result[index] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
                    var newSize = (count * 3 + 1) ushr 1
                    // For count 10, newSize is (31 ushr 1) = 15. If count * 3 + 1 overflows,
                    // newSize is not above count, so the cap is used instead. A count already at
                    // the cap leaves no room.
                    if (newSize <= count) {
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ended before the array filled, so the spare slots are trimmed.
                    return Arrays.copyOf(result, count)
                }
                index = count
            }
        }
    }
    // All empty results share one zero-length array.
    return EMPTY_ARRAY
}

/**
 * Copies the elements of [collection] into [array] when they fit, otherwise into a new array
 * of the same component type.
 */
fun copyToArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // The target array is required, as in Collection.toArray(T[]).
    if (array == null) {
        throw NullPointerException()
    }
    val size = collection.size
    if (size == 0) {
        // A null right after the copied elements marks their end. With no elements, that is slot
        // 0.
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            @Suppress("UNCHECKED_CAST")
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var index = 0
            while (true) {
                val count = index + 1
                result[index] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
                    var newSize = (count * 3 + 1) ushr 1
                    if (newSize <= count) {
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // Mark the end of the copied elements in the caller's array
                        array[count] = null
                        return array
                    }
                    return Arrays.copyOf(result, count)
                }
                index = count
            }
        }
        // The size was nonzero but the iterator was empty, so the result is treated as empty.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}

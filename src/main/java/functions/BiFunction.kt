package functions

/**
 * Represents a function that takes two arguments and returns a result.
 *
 * @param T the type of the first argument
 * @param U the type of the second argument
 * @param R the type of the return value
 */
fun interface BiFunction<T, U, R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param t the first function argument
     * @param u the second function argument
     * @return the function result
     */
    operator fun invoke(t: T, u: U): R
}

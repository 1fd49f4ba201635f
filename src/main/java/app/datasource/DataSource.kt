/*
 * Holds a playback path that subclasses set through init and that reset clears back to null.
 */
package app.datasource

abstract class DataSource {
    abstract val isServing: Boolean
    val path: String?
        get() = dataSourcePath
    private var dataSourcePath: String? = null

    protected fun init(path: String?) {
        dataSourcePath = path
    }

    open fun reset() {
        dataSourcePath = null
    }
}

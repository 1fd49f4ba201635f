package quatalor

import android.content.Context
import clock.WallClock
import com.dalteno.quatalor.prefs.AndroidPrefs
import frontend.AndroidRatingFrontend
import rating.AppRaterConfig

/**
 * Global Quatalor singleton.
 * Call Quatalor.init(context) once before using getRater().
 */
object Quatalor {
    private var rater: Rater? = null

    /**
     * Returns the global Rater instance.
     * @throws IllegalStateException if not initialized.
     */
    @JvmStatic
    fun getRater(): Rater = rater
        ?: error("Quatalor not initialized. Please call Quatalor.init() with your Context before using.")

    /**
     * Initializes the global Quatalor instance with default components.
     */
    @JvmStatic
    fun init(context: Context) {
        // Later calls keep the first Rater and ignore their context, so init may safely be
        // repeated from several entry points.
        if (rater == null) {
            // The application context is kept so that the singleton never holds on to an Activity.
            val ctx = context.applicationContext
            val frontend = AndroidRatingFrontend(ctx)
            val resources = AppRaterConfig(ctx)
            val prefs = AndroidPrefs(ctx)
            val clock = WallClock()
            rater = Rater(frontend, resources, prefs, clock)
        }
    }
}

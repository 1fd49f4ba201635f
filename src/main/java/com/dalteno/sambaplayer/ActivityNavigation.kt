/*
 * Builds the navigation action that opens the Samba activity, packing the chosen screen into the
 * action's argument bundle under the key "screen".
 */
package com.dalteno.sambaplayer

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalteno.sambaplayer.ui.main.SambaActivityScreen
import java.io.Serializable

class ActivityNavigation private constructor() {

    private data class SambaActivityAction(
        // navigation argument
        val screen: SambaActivityScreen = SambaActivityScreen.None
    ) : NavDirections {

        override val actionId: Int get() = R.id.action_global_sambaActivity

        override val arguments get() = Bundle().apply {
            // The type check picks the Bundle method at run time. Parcelable wins if the screen
            // type implements both interfaces, and if it implements neither, the bundle stays
            // empty.
            if (Parcelable::class.java.isAssignableFrom(SambaActivityScreen::class.java)) {
                this.putParcelable("screen", screen as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(SambaActivityScreen::class.java)) {
                this.putSerializable("screen", screen as Serializable?)
            }
        }

        override fun toString(): String = "ActionGlobalSambaActivity(screen=$screen)"
    }

    companion object {
        fun sambaActivityAction(screen: SambaActivityScreen): NavDirections {
            return SambaActivityAction(screen)
        }
    }
}

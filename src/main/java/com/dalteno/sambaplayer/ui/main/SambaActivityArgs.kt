/*
 * Holds the screen navigation argument for the activity and rebuilds it from a Bundle. fromBundle
 * uses SambaActivityScreen.None when the "screen" key is absent. It throws
 * IllegalArgumentException when the key is present but holds null, and
 * UnsupportedOperationException when the screen type is neither Parcelable nor Serializable.
 */
package com.dalteno.sambaplayer.ui.main

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class SambaActivityArgs(
    val screen: SambaActivityScreen = SambaActivityScreen.None
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SambaActivityArgs {
            // The class loader is set before reading, so a Parcelable screen value can be
            // unmarshalled with this app's classes.
            bundle.setClassLoader(SambaActivityArgs::class.java.classLoader)
            val __screen : SambaActivityScreen?
            if (bundle.containsKey("screen")) {
                // The check tests the class, not the stored value, so every call takes the same
                // branch.
                if (Parcelable::class.java.isAssignableFrom(
                        SambaActivityScreen::class.java
                    ) || Serializable::class.java.isAssignableFrom(
                        SambaActivityScreen::class.java
                    )) {
                    __screen = bundle.get("screen") as SambaActivityScreen?
                    if (__screen == null) {
                        throw IllegalArgumentException("Argument \"screen\" is marked as non-null " +
                                "but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(
                        SambaActivityScreen::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // An absent key is not an error: it yields the same default as the constructor.
                __screen = SambaActivityScreen.None
            }
            return SambaActivityArgs(__screen)
        }
    }
}

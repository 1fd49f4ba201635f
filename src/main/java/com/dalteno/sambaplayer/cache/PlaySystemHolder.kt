/*
 * Receives the shared PlaySystem by injection from the application component at construction.
 */
package com.dalteno.sambaplayer.cache

import com.dalteno.sambaplayer.SambaApp
import app.play.PlaySystem
import javax.inject.Inject

class PlaySystemHolder {

    @Inject
    lateinit var playSystem: PlaySystem

    init {

        SambaApp.getInstance().component.inject(this)
    }

}

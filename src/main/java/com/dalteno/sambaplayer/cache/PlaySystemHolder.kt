package com.dalteno.sambaplayer.cache

import com.dalteno.sambaplayer.SambaApp
import app.play.PlaylistController

class PlaySystemHolder {

    lateinit var playSystem: PlaylistController

    init {

        // Injection runs on construction, so playSystem is set before any caller can read it.
        SambaApp.getInstance().component.inject(this)
    }

}

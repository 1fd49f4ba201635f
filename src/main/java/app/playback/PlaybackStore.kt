/*
 * Persists the current track and its playback position in a PreferenceStore. Both are read once at
 * construction, and each setter writes back only when it gets a different value.
 */
package app.playback

import app.dto.TrackDto
import app.prefs.PreferenceStore
import app.playlist.Track
import logging.AppLog

class PlaybackStore(private val currentTrackSharedPrefs: PreferenceStore) {

    var currentTrack: Track? = loadTrack(currentTrackSharedPrefs)
        set(track) {
            if (field != track) {
                field = track
                currentTrackSharedPrefs.putObject("current_track", track?.toInfo())
            }
        }

    var savedPosition: Int = currentTrackSharedPrefs.getInt("saved_position", 0)
        set(position) {
            if (field != position) {
                field = position
                currentTrackSharedPrefs.putInt("saved_position", position)
            }
        }

    companion object {
        /**
         * Any NullPointerException while reading or converting the stored entry is logged and
         * turned into null, so construction does not fail on a bad saved track.
         */
        private fun loadTrack(prefs: PreferenceStore): Track? =
            try { prefs.getObject("current_track", null)?.toTrack() }
            catch (e: NullPointerException) { AppLog.warn("Invalid Current Track in prefs. Loading null."); null }
    }
}

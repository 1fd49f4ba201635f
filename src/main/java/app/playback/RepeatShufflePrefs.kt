/*
 * Keeps the repeat and shuffle flags in a PreferenceStore, both false by default and written only
 * on change.
 */
package app.playback

import app.prefs.PreferenceStore

class RepeatShufflePrefs(private val playSharedPrefs: PreferenceStore) {

    /**
     * Declared before isRepeat because initializers run in order and the key is read there.
     */
    private val repeatKey = "repeat"
    var isRepeat: Boolean = playSharedPrefs.getBoolean(repeatKey, false)
        set(v) {
            if (field != v) { field = v
                playSharedPrefs.putBoolean(repeatKey, v) }
        }

    private val shuffleKey = "shuffle"
    var isShuffle: Boolean = playSharedPrefs.getBoolean(shuffleKey, false)
        set(v) {
            if (field != v) { field = v
                playSharedPrefs.putBoolean(shuffleKey, v) }
        }
}

/*
 * One placeholder bitmap, decoded from resources on the first getSambaCover call, and one
 * CoverStore serve the whole process; the store drops its least recently used covers once full.
 */
package resources

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.player.engine.metadata.MetaInfo

/**
 * The app's shared cover bitmaps: the placeholder cover and the covers read from tracks.
 */
object SambaResources {
    private val placeholderCover: Bitmap by lazy {
        BitmapFactory.decodeResource(SambaApp.getInstance().resources, R.drawable.cover_samba_player)
    }

    private val coverStore = CoverStore()

    fun getSambaCover(): Bitmap = placeholderCover

    fun getCoverStore(): CoverStore = coverStore

    /**
     * Covers keyed by track tags, held up to an eighth of the heap (sizes in KiB).
     */
    class CoverStore {
        /**
         * Capacity is in KiB: maxMemory/8192 is an eighth of the heap divided by 1024, so a
         * 268435456-byte heap gives 32768; a 500x500 ARGB_8888 cover of 1000000 bytes counts as
         * 976.
         */
        private val covers = object : LruCache<MetaInfo, Bitmap>((Runtime.getRuntime().maxMemory() / 8192).toInt()) {
            override fun sizeOf(key: MetaInfo, value: Bitmap) = value.byteCount / 1024
        }

        fun getCover(info: MetaInfo): Bitmap? = covers.get(info)

        fun putCover(info: MetaInfo, bitmap: Bitmap) {
            covers.put(info, bitmap)
        }

        fun removeCover(info: MetaInfo) {
            covers.remove(info)
        }
    }
}

/*
 * Declares injection entry points for the app's activities, fragments, services and the
 * PlaySystemHolder helper. Each inject overload fills the dependencies of one target type, and the
 * overload is picked by the argument's static type. ComponentFactory builds the component from a
 * Context, and that must happen before any inject call can be made.
 */
package app.di

import android.content.Context

import com.dalteno.sambaplayer.browse.bookmarks.ui.BookmarksFragment
import com.dalteno.sambaplayer.browse.browser.BrowseFragment
import com.dalteno.sambaplayer.browse.network.ScanNetworkFragment
import com.dalteno.sambaplayer.browse.storage.LocalStorageFragment
import com.dalteno.sambaplayer.cache.CacheDownloadService
import com.dalteno.sambaplayer.cache.PlaySystemHolder
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import com.dalteno.sambaplayer.preferences.CacheManagerFragment
import com.dalteno.sambaplayer.ui.AboutActivity
import com.dalteno.sambaplayer.ui.WelcomeFragment
import com.dalteno.sambaplayer.ui.main.SambaActivity
import com.dalteno.sambaplayer.ui.now.PlayerFragment
import com.dalteno.sambaplayer.ui.playlist.PlaylistFragment
import com.dalteno.sambaplayer.ui.small.SmallControlsFragment

interface AppComponent {
    fun inject(welcomeFragment: WelcomeFragment)
    fun inject(playerFragment: PlayerFragment)
    fun inject(browseFragment: BrowseFragment)
    fun inject(sambaActivity: SambaActivity)
    fun inject(smallControlsFragment: SmallControlsFragment)
    fun inject(playlistFragment: PlaylistFragment)
    fun inject(helper: PlaySystemHolder)
    fun inject(playbackService: PlaybackService)
    fun inject(localStorageFragment: LocalStorageFragment)
    fun inject(cacheDownloadService: CacheDownloadService)
    fun inject(aboutActivity: AboutActivity)
    fun inject(scanNetworkFragment: ScanNetworkFragment)
    fun inject(bookmarksFragment: BookmarksFragment)
    /**
     * This parameter name differs from the others, but only the CacheManagerFragment type selects
     * this overload.
     */
    fun inject(fragment: CacheManagerFragment)

    /**
     * A Context is the factory's only input, so create needs nothing else to build the component.
     */
    interface ComponentFactory {
        fun create(context: Context): AppComponent
    }
}

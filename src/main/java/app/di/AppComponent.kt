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

/**
 * Each call fills the dependencies of an instance that already exists. The platform creates these
 * activities, fragments and services, so they cannot take dependencies through constructors.
 */
interface AppComponent {
    fun injectWelcome(welcomeFragment: WelcomeFragment)
    fun injectPlayer(playerFragment: PlayerFragment)
    fun injectBrowser(browseFragment: BrowseFragment)
    fun injectMain(sambaActivity: SambaActivity)
    fun injectSmallControls(smallControlsFragment: SmallControlsFragment)
    fun injectPlaylist(playlistFragment: PlaylistFragment)
    fun injectCacheHelper(helper: PlaySystemHolder)
    fun injectPlaybackService(playbackService: PlaybackService)
    fun injectLocalStorage(localStorageFragment: LocalStorageFragment)
    fun injectCacheDownload(cacheDownloadService: CacheDownloadService)
    fun injectAbout(aboutActivity: AboutActivity)
    fun injectScanNetwork(scanNetworkFragment: ScanNetworkFragment)
    fun injectBookmarks(bookmarksFragment: BookmarksFragment)
    fun injectCacheManager(fragment: CacheManagerFragment)

    /**
     * The Context is the only runtime input the component is built from.
     */
    interface ComponentFactory {
        fun create(context: Context): AppComponent
    }
}

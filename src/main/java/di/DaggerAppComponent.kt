/*
 * Several targets receive the very same objects: each lazy property is shared by every inject
 * method that names it. currentTrackStore and notificationManager are also shared between the
 * objects built on them and PlaybackService. Kotlin's lazy is synchronized by default, so two
 * threads asking at once still get one instance. Each factory().create call starts a separate
 * component in which none of these are built yet.
 */
package di

import android.content.Context
import ads.AdsControl
import app.di.AnalyticsProvider
import app.di.AppComponent
import app.di.ViewModelFactory
import app.play.PlayModule
import app.play.PlayQueueController
import app.play.PlaySystem
import app.play.SystemRandomSource
import app.playback.PlaybackStore
import app.playback.RepeatShufflePrefs
import app.remoteconfig2.RemoteConfigHolder
import app.remoteconfig2.RemoteConfigWrapper
import app.service.NotificationTracker
import app.service.ServiceTemporizer
import app.service.WakeLockManager
import com.dalteno.sambaplayer.billing.BillingHelperFactory
import com.dalteno.sambaplayer.billing.BillingServiceFactory
import com.dalteno.sambaplayer.billing.BillingStuffFactory
import com.dalteno.sambaplayer.browse.bookmarks.BookmarksDaoFactory
import com.dalteno.sambaplayer.browse.bookmarks.BookmarksDatabaseFactory
import com.dalteno.sambaplayer.browse.bookmarks.BookmarksRepoFactory
import com.dalteno.sambaplayer.browse.bookmarks.ui.BookmarksFragment
import com.dalteno.sambaplayer.browse.bookmarks.ui.BookmarksFragmentInjector
import com.dalteno.sambaplayer.browse.bookmarks.ui.BookmarksPresenterFactory
import com.dalteno.sambaplayer.browse.browser.BrowseFragment
import com.dalteno.sambaplayer.browse.browser.BrowseFragmentInjector
import com.dalteno.sambaplayer.browse.network.ScanNetworkAnalyticsInjector
import com.dalteno.sambaplayer.browse.network.ScanNetworkFragment
import com.dalteno.sambaplayer.browse.storage.LocalStorageAnalyticsInjector
import com.dalteno.sambaplayer.browse.storage.LocalStorageFragment
import com.dalteno.sambaplayer.cache.CacheDownloadService
import com.dalteno.sambaplayer.cache.CacheDownloadServiceInjector
import com.dalteno.sambaplayer.cache.CacheManager_Factory
import com.dalteno.sambaplayer.cache.CacheStore_MembersInjector
import com.dalteno.sambaplayer.cache.PlaySystemHolder
import com.dalteno.sambaplayer.player.engine.NotificationManagerFactory
import com.dalteno.sambaplayer.player.engine.service.PlaybackService
import com.dalteno.sambaplayer.preferences.CacheManagerFragment
import com.dalteno.sambaplayer.preferences.CacheManagerFragmentMembersInjector
import com.dalteno.sambaplayer.ui.AboutActivity
import com.dalteno.sambaplayer.ui.AboutActivityInjector
import com.dalteno.sambaplayer.ui.WelcomeFragment
import com.dalteno.sambaplayer.ui.main.SambaActivity
import com.dalteno.sambaplayer.ui.main.SambaActivityInjector
import com.dalteno.sambaplayer.ui.now.PlayerFragment
import com.dalteno.sambaplayer.ui.now.PlayerFragmentInjector
import com.dalteno.sambaplayer.ui.playlist.TrackCacheStateRendererFactory
import com.dalteno.sambaplayer.ui.playlist.PlaylistFragment
import com.dalteno.sambaplayer.ui.playlist.PlaylistFragmentInjector
import com.dalteno.sambaplayer.ui.playlist.PlaylistViewModelFactory
import com.dalteno.sambaplayer.ui.small.SmallControlsFragment
import com.dalteno.sambaplayer.ui.small.SmallControlsFragmentInjector
import update.UpdateChecker

/**
 * The app's component, written by hand in place of the one Dagger would generate: each object is
 * built once, on first use, through the project's *Factory and *Module classes, and each inject
 * call fills the target's fields through its *Injector.
 */
class DaggerAppComponent private constructor(context: Context) : AppComponent {

    /**
     * Only the application context is kept, so the long-lived objects built from it do not keep
     * alive the Activity or Service that created the component.
     */
    private val context: Context = context.applicationContext
    /**
     * A provider over that context, for factories that take providers rather than a Context.
     */
    private val contextProvider = { this.context }

    private val analytics by lazy { AnalyticsProvider.getAnalytics(this.context) }
    private val gson by lazy { PlayModule.provideGson() }
    private val musicDatabase by lazy { PlayModule.provideMusicDatabase(this.context) }
    /**
     * This one store is wrapped into playSystem and also injected into PlaybackService, so both
     * work on the same PlaybackStore; it shares gson with the play store.
     */
    private val currentTrackStore by lazy { PlaybackStore(PlayModule.provideCurrentTrackStore(this.context, gson)) }
    /**
     * First use also builds gson, musicDatabase and currentTrackStore, since the queue controller
     * needs the play store, the music DAO and a SystemRandomSource.
     */
    private val playSystem by lazy {
        PlaySystem(
            PlayQueueController(
                RepeatShufflePrefs(PlayModule.providePlayStore(this.context, gson)),
                PlayModule.provideMusicDao(musicDatabase),
                SystemRandomSource()
            ),
            currentTrackStore
        )
    }
    private val bookmarksRepo by lazy {
        // The factory chain builds database, DAO and repository together; the lazy keeps the
        // result, so get() runs once.
        BookmarksRepoFactory.create(BookmarksDaoFactory.create(BookmarksDatabaseFactory.create(contextProvider))).get()
    }
    private val adsControl by lazy { AdsControl(this.context) }
    /**
     * Shared by updateChecker and SambaActivity, so both read one wrapper.
     */
    private val remoteConfig by lazy { RemoteConfigWrapper(RemoteConfigHolder.createRemoteConfig()) }
    private val updateChecker by lazy { UpdateChecker(this.context, remoteConfig) }
    private val billingStuff by lazy {
        // adsControl and analytics go in as lambdas, so they are built only when billing asks for
        // them; the billing service and helper come from their factories' instance().
        BillingStuffFactory.create(
            contextProvider, { adsControl }, BillingServiceFactory.instance(), BillingHelperFactory.instance(), { analytics }
        ).get()
    }
    /**
     * One object serves as the playlist's cache downloader, the download service's downloader and
     * the cache manager's monitor.
     */
    private val cacheDownloader by lazy { CacheManager_Factory.create(contextProvider, { playSystem }, { analytics }).get() }
    /**
     * Also backs the NotificationTracker made in inject(PlaybackService), so tracker and service
     * share one manager.
     */
    private val notificationManager by lazy { NotificationManagerFactory.create(contextProvider).get() }

    override fun inject(welcomeFragment: WelcomeFragment) {
        // Set as a plain property, with no injector in between.
        welcomeFragment.playSystem = playSystem
    }

    override fun inject(playerFragment: PlayerFragment) {
        PlayerFragmentInjector.injectAnalytics(playerFragment, analytics)
        PlayerFragmentInjector.injectPlaySystem(playerFragment, playSystem)
    }

    override fun inject(browseFragment: BrowseFragment) {
        BrowseFragmentInjector.injectAnalytics(browseFragment, analytics)
        // The same bookmarksRepo reaches BookmarksFragment's presenter factory.
        BrowseFragmentInjector.injectBookmarksRepo(browseFragment, bookmarksRepo)
        BrowseFragmentInjector.injectPlayer(browseFragment, playSystem)
    }

    override fun inject(sambaActivity: SambaActivity) {
        // The slot named view model receives adsControl, the same object PlaybackService and
        // AboutActivity get.
        SambaActivityInjector.injectViewModel(sambaActivity, adsControl)
        SambaActivityInjector.injectAnalytics(sambaActivity, analytics)
        SambaActivityInjector.injectBilling(sambaActivity, billingStuff)
        SambaActivityInjector.injectPlaySystem(sambaActivity, playSystem)
        SambaActivityInjector.injectRemoteConfig(sambaActivity, remoteConfig)
        SambaActivityInjector.injectUpdateChecker(sambaActivity, updateChecker)
    }

    override fun inject(smallControlsFragment: SmallControlsFragment) {
        SmallControlsFragmentInjector.injectPlaySystem(smallControlsFragment, playSystem)
    }

    override fun inject(playlistFragment: PlaylistFragment) {
        PlaylistFragmentInjector.injectAnalytics(playlistFragment, analytics)
        PlaylistFragmentInjector.injectCacheDownloader(playlistFragment, cacheDownloader)
        // Each PlaylistFragment gets a renderer of its own, so every injection also creates
        // another thread pool.
        PlaylistFragmentInjector.injectTrackCacheStateRenderer(playlistFragment, TrackCacheStateRendererFactory.getInstance().get())
        // A new ViewModelFactory on each injection; PlaylistViewModelFactory reaches playSystem
        // only through the lambda.
        PlaylistFragmentInjector.injectViewModelFactory(playlistFragment, ViewModelFactory(PlaylistViewModelFactory.create { playSystem }))
    }

    override fun inject(helper: PlaySystemHolder) {
        CacheStore_MembersInjector.injectPlaySystem(helper, playSystem)
    }

    override fun inject(playbackService: PlaybackService) {
        // Assigned straight to the service's properties; ServiceTemporizer, WakeLockManager and
        // NotificationTracker are new for every service injected, unlike the other five.
        playbackService.playSystem = playSystem
        playbackService.bindingTemporizer = ServiceTemporizer(context)
        playbackService.wakeLocks = WakeLockManager(context)
        playbackService.notificationManager = notificationManager
        playbackService.notificationTracker = NotificationTracker(notificationManager)
        playbackService.currentTrackStore = currentTrackStore
        playbackService.analytics = analytics
        playbackService.adsControl = adsControl
    }

    override fun inject(localStorageFragment: LocalStorageFragment) {
        LocalStorageAnalyticsInjector.injectAnalytics(localStorageFragment, analytics)
    }

    override fun inject(cacheDownloadService: CacheDownloadService) {
        CacheDownloadServiceInjector.injectDownloader(cacheDownloadService, cacheDownloader)
        CacheDownloadServiceInjector.injectPlaySystem(cacheDownloadService, playSystem)
    }

    override fun inject(aboutActivity: AboutActivity) {
        AboutActivityInjector.injectVipViewModel(aboutActivity, adsControl)
        AboutActivityInjector.injectBilling(aboutActivity, billingStuff)
    }

    override fun inject(scanNetworkFragment: ScanNetworkFragment) {
        ScanNetworkAnalyticsInjector.injectAnalytics(scanNetworkFragment, analytics)
    }

    override fun inject(bookmarksFragment: BookmarksFragment) {
        // Each injection makes a new ViewModelFactory whose presenter factory reads bookmarksRepo
        // through a lambda.
        BookmarksFragmentInjector.injectViewModelFactory(bookmarksFragment, ViewModelFactory(BookmarksPresenterFactory.create { bookmarksRepo }))
        BookmarksFragmentInjector.injectAnalytics(bookmarksFragment, analytics)
    }

    override fun inject(fragment: CacheManagerFragment) {
        CacheManagerFragmentMembersInjector.injectCacheMonitor(fragment, cacheDownloader)
        // playSystem serves as the download controller here, beside cacheDownloader as monitor.
        CacheManagerFragmentMembersInjector.injectDownloadController(fragment, playSystem)
    }

    companion object {
        @JvmStatic
        fun factory(): AppComponent.ComponentFactory = object : AppComponent.ComponentFactory {
            override fun create(context: Context): AppComponent = DaggerAppComponent(context)
        }
    }
}

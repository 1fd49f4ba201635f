/*
 * Hosts the playlist screen: it builds the RecyclerView and adapter, then feeds the adapter from
 * three PlaylistViewModel LiveData streams tied to the view lifecycle. Drags, swipes and row
 * clicks come back through the ItemTouchHelperCallback listener and onItemClicked, and are passed
 * on to the view model. While resumed, the fragment also subscribes to CacheDownloader to refresh
 * single rows and the download counter, and it drops those subscriptions in onPause. Options menu
 * items either confirm with a dialog or navigate to the downloads screen.
 */
package com.dalteno.sambaplayer.ui.playlist

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewModelFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.dalteno.sambaplayer.NavigationActions
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.cache.CacheDownloader
import com.dalteno.sambaplayer.ui.view.DownloadIndicatorView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import javax.inject.Inject
import scrolling.scrollToItem
import touch.ItemTouchHelperCallback
import utils.ScreenTracker

class PlaylistFragment : Fragment(), ItemTouchHelperCallback.Listener {

    /**
     * Created in setupRecycler from onActivityCreated, so the observers and onResume use it only
     * after that point.
     */
    private lateinit var adapter: PlayItemAdapter
    private lateinit var cacheDownloadIndicator: DownloadIndicatorView
    /**
     * Rebuilt on each onResume, because a disposed CompositeDisposable disposes anything added to
     * it at once.
     */
    private lateinit var cacheDownloaderDisposables: CompositeDisposable

    @Inject
    lateinit var analytics: FirebaseAnalytics

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<PlaylistViewModel>

    @Inject
    lateinit var cacheDownloader: CacheDownloader

    @Inject
    lateinit var trackCacheStateRenderer: TrackCacheStateRenderer

    /**
     * Created on first use, which comes after onAttach has injected viewModelFactory. Reading it
     * earlier would hit an uninitialized lateinit.
     */
    private val viewModel: PlaylistViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)
            .get(PlaylistViewModel::class.java)
    }

    override fun onActivityCreated(
        savedInstanceState: Bundle?
    ) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before the observers below, since they call it on their first
        // value.
        setupRecycler()
        viewModel.logTestMessage()
        viewModel.getPlayItemsLive().observe(viewLifecycleOwner) { playItems ->
            adapter.setPlayItems(playItems)
            // An empty playlist sends the user to the welcome screen.
            if (playItems.isEmpty()) findNavController().navigate(NavigationActions.welcomeAction())
        }
        viewModel.getSelectedPositionLive().observe(viewLifecycleOwner) { position ->
            if (adapter.selectPosition(position)) {
                if (position != -1) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToItem(position)
                }
            }
        }
        // The emitted value is ignored; any emission just rebinds every row.
        viewModel.getInRandomLive().observe(viewLifecycleOwner) { adapter.refreshAll() }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.playlist_options_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is not called for this fragment.
        this.setHasOptionsMenu(true)
        return inflater.inflate(R.layout.playlist_fragment, container, false)
    }

    override fun onOptionsItemSelected(
        item: MenuItem
    ): Boolean {
        return when (item.itemId) {
            R.id.action_download -> {
                analytics.logEvent("playlist_download", null)
                AlertDialog.Builder(this.requireContext())
                    .setTitle("${resources.getString(R.string.download_playlist)}?")
                    .setIcon(R.drawable.dialog_warning)
                    .setPositiveButton(R.string.yes) { _, _ -> viewModel.downloadPlaylist() }
                    .setNegativeButton(R.string.no) { _, _ -> }
                    .show()
                true
            }
            R.id.action_clear -> {
                analytics.logEvent("playlist_clear", null)
                AlertDialog.Builder(this.requireContext())
                    .setTitle("${resources.getString(R.string.clear)}?")
                    .setIcon(R.drawable.dialog_warning)
                    .setPositiveButton(R.string.yes) { _, _ -> viewModel.clearPlaylist() }
                    .setNegativeButton(R.string.no) { _, _ -> }
                    .show()
                true
            }
            R.id.action_manage_downloads -> {
                analytics.logEvent("playlist_manage_downloads", null)
                navigateToDownloads()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * While dragging, only the adapter is reordered; the view model gets the move once, in
     * onItemMoved.
     */
    override fun onItemMoving(
        from: Int,
        to: Int
    ) {
        adapter.moveItem(from, to)
    }

    private fun setupRecycler() {
        adapter = PlayItemAdapter(this, trackCacheStateRenderer)
        requireView().findViewById<FastScrollRecyclerView>(R.id.recycler_view).setAdapter(adapter)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )

        // The helper calls this fragment back through ItemTouchHelperCallback.Listener for drags
        // and swipes.
        val callback = ItemTouchHelperCallback(this, resources)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(requireView().findViewById(R.id.recycler_view))
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.logScreenView(this, analytics)
        // Read on every resume, so a changed preference takes effect on return. The adapter
        // rebinds only if the value differs.
        val indicator = PreferenceManager.getDefaultSharedPreferences(SambaApp.getInstance())
            .getBoolean("in_random_indicator", false)
        adapter.setInRandomIndicator(indicator)

        cacheDownloaderDisposables = CompositeDisposable()

        cacheDownloadIndicator = requireActivity()
            .window
            .decorView
            .findViewById(R.id.downloadIndicatorView)

        cacheDownloadIndicator.setOnClickListener {
            navigateToDownloads()
        }

        // Each pending download item redraws just its own row. observeOn moves the work to the
        // main thread, where views may be touched.
        cacheDownloaderDisposables.add(
            cacheDownloader.pendingItems
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { adapter.refreshItem(it) }
        )

        cacheDownloaderDisposables.add(
            cacheDownloader.progressSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { cacheDownloadIndicator.setDownloadsLeft(it) }
        )
    }

    override fun onPause() {
        super.onPause()
        // Ends both subscriptions and sets the counter to 0. The indicator lives in the activity's
        // window, so it would otherwise keep the last count after this screen pauses.
        cacheDownloaderDisposables.dispose()
        cacheDownloadIndicator.setDownloadsLeft(0)
    }

    override fun onItemDismissed(
        position: Int
    ) {
        analytics.logEvent("playlist_del", null)
        // Passes the swiped position to the view model as the single index to remove.
        viewModel.removePlayItem(position)
    }

    override fun onItemMoved(
        from: Int,
        to: Int
    ) {
        analytics.logEvent("playlist_move", null)
        // Reports the finished drag once, with its start and end, after onItemMoving has already
        // reordered the adapter.
        viewModel.movePlayItem(from, to)
    }

    fun onItemClicked(
        position: Int
    ) {
        analytics.logEvent("playlist_click", null)
        viewModel.playItemAt(position)
    }

    override fun onAttach(
        context: Context
    ) {
        super.onAttach(context)
        // Fills the @Inject fields here, before any later lifecycle step reads them.
        SambaApp.getInstance().component.inject(this)
    }

    private fun navigateToDownloads() {
        findNavController().navigate(NavigationActions.cacheManagerAction())
    }
}

/*
 * Lists the bookmarks and lets the user open, reorder or delete them. The ViewModel's LiveData
 * feeds the adapter and switches between the list and the empty view. The item touch callback
 * reports drags, which reorder the adapter at once; drops, which save the moved range; and swipes,
 * which delete through the ViewModel. A click hands the bookmark's details to the local or share
 * browser instance, then navigates to that browser's screen. Injection in onAttach must come
 * before viewModel or analytics is first used.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.browse.browser.local.LocalBrowser
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser
import databinding.FragmentBookmarksBinding
import javax.inject.Inject
import app.bookmarks.Bookmark
import touch.ItemTouchHelperCallback
import utils.ScreenTracker
import app.di.ViewModelFactory

/**
 * UI for browsing Bookmarks to a folder.
 */

class BookmarksFragment : Fragment(), ItemTouchHelperCallback.Listener {

    @Inject lateinit var viewModelFactory: ViewModelFactory<BookmarksViewModel>
    /**
     * Lazy, so the factory is read only after onAttach has injected it.
     */
    private val viewModel: BookmarksViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(BookmarksViewModel::class.java)
    }

    private var _binding: FragmentBookmarksBinding? = null
    /**
     * Throws NullPointerException when used outside the view lifecycle, between onCreateView and
     * onDestroyView.
     */
    private inline val binding: FragmentBookmarksBinding
        get() = _binding!!

    @Inject
    lateinit var analytics: FirebaseAnalytics

    /**
     * Created once per fragment, so its list survives view recreation.
     */
    private val adapter = BookmarksAdapter(this)

    private fun navigateToScanNetwork(view: View) {
        findNavController().navigate(R.id.action_global_scanNetworkFragment)
    }

    private fun navigateToLocalStorage(view: View) {
        findNavController().navigate(R.id.action_global_localStorageFragment)
    }

    private fun observeBookmarks(bookmarks: List<Bookmark>) {
        adapter.setBookmarks(bookmarks)

        // INVISIBLE keeps the hidden view's layout space, unlike GONE.
        if (bookmarks.isEmpty()) {
            binding.bookmarksList.visibility = View.INVISIBLE
            binding.emptyView.visibility = View.VISIBLE
        }
        else {
            binding.bookmarksList.visibility = View.VISIBLE
            binding.emptyView.visibility = View.INVISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Configure the list of Bookmarks
        binding.bookmarksList.adapter = this.adapter
        // The fragment is the listener, so drags and swipes arrive at the onItem methods below.
        val callback = ItemTouchHelperCallback(this, resources)
        ItemTouchHelper(callback).attachToRecyclerView(binding.bookmarksList)

        // Configure the Action Buttons
        binding.scanNetworkButton.setOnClickListener { navigateToScanNetwork(it) }
        binding.localStorageButton.setOnClickListener { navigateToLocalStorage(it) }

        // The observer is tied to the view lifecycle, so it is removed in onDestroyView and
        // binding is never used without a view.
        viewModel.bookmarks.observe(viewLifecycleOwner) { observeBookmarks(it) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SambaApp.getInstance().component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = FragmentBookmarksBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it lets go of the old list. Then the view reference is
        // dropped; binding cannot be used again until onCreateView runs once more.
        binding.bookmarksList.adapter = null
        _binding = null
    }

    override fun onItemMoving(fromPosition: Int, toPosition: Int) {
        // Called during the drag. Only the adapter changes here, and nothing is saved yet.
        this.adapter.moveItem(fromPosition, toPosition)
    }

    override fun onResume() {
        super.onResume()
        // Logged on each resume, so returning to this screen counts again.
        ScreenTracker.logScreenView(this, analytics)
    }

    override fun onItemDismissed(position: Int) {
        analytics.logEvent("bookmarks_del", null)
        // The row leaves the list once the database change reaches the LiveData and setBookmarks
        // runs.
        viewModel.removeBookmark(this.adapter.getBookmark(position))
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        analytics.logEvent("bookmarks_move", null)
        // After a drop, only the rows between the two positions have new ids, so only that range
        // is written. Example: a drag from 4 to 2 saves positions 2, 3 and 4.
        viewModel.updateBookmarks(this.adapter.getBookmarksInRange(fromPosition, toPosition))
    }

    fun onBookmarkClick(position: Int) {
        analytics.logEvent("bookmarks_click", null)
        // Get the bookmark clicked.
        val bookmark = adapter.getBookmark(position)
        // Open either the Network or Local browser, as appropriate.
        if (bookmark is Bookmark.Smb) {
            // The share is opened on the browser instance before navigating to its screen.
            ShareBrowser.getInstance().openShare(
                    bookmark.hostName, bookmark.hostIp, bookmark.smbPath, bookmark.user,
                    bookmark.password, bookmark.name
            )
            findNavController().navigate(
                    BookmarksFragmentDirections.toShareBrowser()
            )
        }
        else if (bookmark is Bookmark.Local) {
            LocalBrowser.getInstance().openPath(bookmark.localPath, bookmark.name)
            findNavController().navigate(
                BookmarksFragmentDirections.toLocalBrowser()
            )
        }
    }

}

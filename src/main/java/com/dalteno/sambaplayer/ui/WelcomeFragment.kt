/*
 * Shows a start screen whose three buttons navigate to the scan-network, local-storage and
 * bookmarks destinations, and leaves for the player screen when PlaySystem's emptyLiveData reports
 * false. The injected PlaySystem is set in onAttach, before onActivityCreated reads it to start
 * observing.
 */
package com.dalteno.sambaplayer.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.play.PlaySystem
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import javax.inject.Inject

class WelcomeFragment : Fragment() {

    @Inject
    lateinit var playSystem: PlaySystem

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onActivityCreated, because reading the lateinit playSystem earlier would
        // throw UninitializedPropertyAccessException.
        SambaApp.getInstance().component.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.btnScanNetwork).setOnClickListener { view -> navigateToScanNetwork(view) }
        requireView().findViewById<Button>(R.id.btnLocalStorage).setOnClickListener { view -> navigateToLocalStorage(view) }
        requireView().findViewById<Button>(R.id.btnBookmarks).setOnClickListener { view -> navigateToBookmarks(view) }
        // Observing with viewLifecycleOwner stops callbacks once the view is destroyed, so
        // requireView in onPlaylistEmptyChanged finds a view.
        playSystem.emptyLiveData.observe(this.viewLifecycleOwner) { empty -> onPlaylistEmptyChanged(empty) }
    }

    private fun navigateToScanNetwork(view: View) {
        Navigation.findNavController(view).navigate(R.id.action_global_scanNetworkFragment)
    }

    private fun navigateToLocalStorage(view: View) {
        Navigation.findNavController(view).navigate(R.id.action_global_localStorageFragment)
    }

    private fun navigateToBookmarks(view: View) {
        Navigation.findNavController(view).navigate(R.id.action_global_bookmarksFragment)
    }

    private fun onPlaylistEmptyChanged(empty: Boolean) {
        // A true value reveals welcomeLayout, and a false value skips it and navigates straight to
        // the player.
        if (empty) {
            this.requireView().findViewById<LinearLayout>(R.id.welcomeLayout).visibility = View.VISIBLE
        } else {
            NavHostFragment.findNavController(this).navigate(R.id.action_global_playerFragment)
        }
    }

}

/*
 * Shows a dialog for renaming a playlist: the playlist id and current name come from the fragment
 * arguments, and a layout holding one text field is inflated and wrapped in a LayoutBinding. The
 * field starts out with the current name. The dialog uses the rename_playlist title with OK and
 * Cancel buttons, and the OK handler receives this fragment and the binding.
 */
package com.dalteno.sambaplayer.play.playlists

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.gms.internal.ads.vm0
import com.dalteno.sambaplayer.LayoutUtils
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.browse.browser.DialogButtonListener
import androidx.fragment.app.DialogFragment
import common.LayoutBinding
import g.i_2

class RenamePlaylistDialog : DialogFragment() {

    /**
     * A missing arguments bundle or a missing "id" key both give 0L.
     */
    val playlistId: Long by lazy {
        arguments?.getLong("id") ?: 0L
    }

    /**
     * Bundle.getString returns null for an absent key, so a missing name falls back to the empty
     * string.
     */
    val originalName: String by lazy {
        arguments?.getString("name") ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        val root = layoutInflater.inflate(R.layout.rename_playlist_layout, null, false)
        // A null from the lookup turns into a NullPointerException that names the missing
        // resource, so a broken layout fails here rather than later.
        val playlistName = LayoutUtils.findChildViewById(root, R.id.playlist_name) as EditText?
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.playlist_name)
            )
        // 8 selects the rename playlist layout in the shared binding class
        val binding = LayoutBinding(root as FrameLayout, 8, playlistName)

        // The field is filled only on first creation, because on recreation the EditText restores
        // the user's edited text and setting it here would overwrite that text.
        if (savedInstanceState == null) {
            playlistName.setText(originalName)
        }

        val builder = vm0(requireActivity()).apply {
            val params = e as i_2
            params.d = params.a.getText(R.string.rename_playlist)
            params.o = binding.root
            params.g = params.a.getText(R.string.ok)
            params.h = RenamePlaylistClickListener(this@RenamePlaylistDialog, binding)
            params.i = params.a.getText(R.string.cancel)
            params.j = DialogButtonListener(1)
        }
        return builder.j()
    }

}

// Hand-written in place of what the removed kotlin-android-extensions plugin generated for
// res/layout/fragment_player.xml: the views PlayerFragment reads on the fragment's view.
package kotlinx.android.synthetic.main.fragment_player

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalteno.sambaplayer.R

/**
 * Each property calls requireView().findViewById on every read and caches nothing, so keep a local
 * when reading one often; requireView throws IllegalStateException before the fragment's view
 * exists or after it is destroyed.
 */
val Fragment.coverArt: ImageView get() = requireView().findViewById(R.id.coverArt)
val Fragment.title: TextView get() = requireView().findViewById(R.id.title)
val Fragment.artist: TextView get() = requireView().findViewById(R.id.artist)
val Fragment.album: TextView get() = requireView().findViewById(R.id.album)
/**
 * Same IDs as the View extensions of the .view package, but these always search the fragment's own
 * view.
 */
val Fragment.playerSeekBar: SeekBar get() = requireView().findViewById(R.id.playerSeekBar)
val Fragment.currentTime: TextView get() = requireView().findViewById(R.id.currentTime)
val Fragment.duration: TextView get() = requireView().findViewById(R.id.duration)
val Fragment.repeat: ImageButton get() = requireView().findViewById(R.id.repeat)
val Fragment.previous: ImageButton get() = requireView().findViewById(R.id.previous)
val Fragment.playPause: ImageButton get() = requireView().findViewById(R.id.playPause)
val Fragment.next: ImageButton get() = requireView().findViewById(R.id.next)
/**
 * No playlist button here; only the View form in the .view package offers one.
 */
val Fragment.shuffle: ImageButton get() = requireView().findViewById(R.id.shuffle)

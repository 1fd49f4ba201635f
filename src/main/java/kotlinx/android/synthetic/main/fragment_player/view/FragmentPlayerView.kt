// Hand-written in place of what the removed kotlin-android-extensions plugin generated for
// res/layout/fragment_player.xml: the views PlayerFragment reads on the inflated view.
package kotlinx.android.synthetic.main.fragment_player.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import com.dalteno.sambaplayer.R

/**
 * Searches the subtree of whichever View it is called on, so it works on a freshly inflated layout
 * before the fragment has a view; every read repeats the search.
 */
val View.playerSeekBar: SeekBar get() = findViewById(R.id.playerSeekBar)
val View.repeat: ImageButton get() = findViewById(R.id.repeat)
val View.previous: ImageButton get() = findViewById(R.id.previous)
val View.playPause: ImageButton get() = findViewById(R.id.playPause)
val View.next: ImageButton get() = findViewById(R.id.next)
val View.shuffle: ImageButton get() = findViewById(R.id.shuffle)
/**
 * Only this View form offers the playlist button.
 */
val View.playlist: Button get() = findViewById(R.id.playlist)

/*
 * Shows an update prompt whose button opens the app store page for this package. start() launches
 * the screen in a new task and passes an ALLOW_ESCAPE flag. When the flag is true, the user may
 * leave by touching outside, by pressing back, or after opening the store. When it is false, the
 * screen stays open and back press shuts down the whole app.
 */
package com.dalteno.sambaplayer.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dalteno.sambaplayer.R
import logging.AppLog
import kotlin.system.exitProcess

class PleaseUpdateActivity : AppCompatActivity() {

    private var allowEscape = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_please_update)

        // The default is false when the extra is missing, so a launch that bypasses start() makes
        // the update mandatory.
        allowEscape = intent.getBooleanExtra("ALLOW_ESCAPE", false)
        setFinishOnTouchOutside(allowEscape)

        val updateButton = findViewById<Button>(R.id.update_button)
        updateButton.setOnClickListener { launchAppStore() }
    }

    private fun launchAppStore() {
        AppLog.d("Launching app store...")
        // The resource string is a format pattern, and the package name fills its placeholder.
        val url = String.format(
            getString(R.string.quatalor_market_url),
            "com.dalteno.sambaplayer"
        )
        val uri = Uri.parse(url)

        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLog.e("Cannot launch app store! (not installed?)")
        }

        // In mandatory mode the prompt stays open behind the store, so returning to the app shows
        // it again.
        if (allowEscape)
            finish()
    }

    override fun onBackPressed() {
        // When the update is mandatory, leaving this screen closes the whole app
        if (allowEscape)
            super.onBackPressed()
        else {
            finishAffinity()
            exitProcess(0)
        }
    }

    companion object {
        fun start(context: Context, allowEscape: Boolean) {
            val intent = Intent(context, PleaseUpdateActivity::class.java)
            // This flag is needed because the given context may not be an activity.
            intent.flags += Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("ALLOW_ESCAPE", allowEscape)
            context.startActivity(intent)
        }
    }
}

/*
 * Hosts the settings navigation graph and wires the action bar's up button to it. The layout must
 * be set before the nav host is looked up. On a fresh start, a launch argument of cacheManager
 * jumps straight to the cache manager.
 */
package com.dalteno.sambaplayer.preferences

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.dalteno.sambaplayer.R
import logging.AppLog

class SettingsActivity : AppCompatActivity() {

    private val args: SettingsActivityArgs by navArgs()
    lateinit var navController: NavController
    lateinit var appBarConfiguration: AppBarConfiguration

    override fun onSupportNavigateUp(): Boolean {
        // When the graph has nothing to pop, up falls back to back-press handling, which can leave
        // the activity.
        if (!navController.navigateUp()) onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_settings_activiy)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navController = findNavController(R.id.settings_nav_host_fragment)
        appBarConfiguration = AppBarConfiguration.Builder(emptySet()).setOpenableLayout(null).setFallbackOnNavigateUpListener(LambdaUpListener { false }).build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        AppLog.log("Args: settingsSection = ${args.settingsSection}")
        // savedInstanceState is null only on first creation, so the jump is skipped after
        // recreation, when the back stack is restored.
        savedInstanceState ?: takeIf { args.settingsSection == "cacheManager" }?.run {
            navController.navigate(R.id.cacheManagerFragment)
        }
    }
}

/*
 * Hosts the single-screen UI: a navigation drawer, a toolbar, a main content container whose
 * fragment is swapped by showFragment, and a bottom bar that holds a mini player only while
 * another screen is shown and the playlist has a current track. Drawer items, the public goto and
 * add methods, and intent actions all end in showFragment, which calls updateSmallControls after
 * every switch. An intent action is stored in pendingAction and handled once in the following
 * onResume. The three selection stores are written to and read back from the instance-state
 * bundle, and a fragment can register as BackHandler to take back presses first.
 */
package com.dalteno.sambaplayer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sbstrm.appirater.Appirater;
import com.dalteno.sambaplayer.library.MediaLibraryFragment;
import com.dalteno.sambaplayer.library.SambaSource;
import com.dalteno.sambaplayer.library.SavedSourceStore;
import com.dalteno.sambaplayer.library.ScanSourceDialog;
import com.dalteno.sambaplayer.browser.DeviceBrowserFragment;
import com.dalteno.sambaplayer.browser.DeviceFragment;
import com.dalteno.sambaplayer.browser.DeviceStore;
import com.dalteno.sambaplayer.browser.LibrarySelection;
import com.dalteno.sambaplayer.browser.ShareFolder;
import com.dalteno.sambaplayer.browser.ShareFolderFragment;
import com.dalteno.sambaplayer.browser.ShareFolderStore;
import com.dalteno.sambaplayer.browser.SourceFolder;
import com.dalteno.sambaplayer.browser.SourceListFragment;
import com.dalteno.sambaplayer.player.PlayerFragment;
import com.dalteno.sambaplayer.player.Playlist;
import com.dalteno.sambaplayer.player.PlaylistFragment;
import com.dalteno.sambaplayer.preferences.SettingsActivity;
import com.dalteno.sambaplayer.preferences.SettingsFlags;
import com.dalteno.sambaplayer.scannetwork.NetworkScanFragment;

public class MainActivity extends android.support.v7.app.e
		implements NavigationView.OnNavigationItemSelectedListener,
					android.support.v4.app.FragmentManager.OnBackStackChangedListener,
					DrawerLayout.DrawerListener, com.sbstrm.appirater.b.a {

    private static final String TAG = "MainActivity";

    /**
     * Lets the current content fragment intercept navigation. The toolbar up button asks
     * handleBackPress, while the system back key asks consumeBackPress. onFragmentSwitch runs
     * before every content replacement.
     */
    public interface BackHandler {
        boolean handleBackPress();
		void onFragmentSwitch();
		boolean consumeBackPress();
	}

    /**
     * Registered in onStart and unregistered in onStop. A playback broadcast refreshes the
     * mini-player state.
     */
    private BroadcastReceiver playbackReceiver;
    NavigationView navigationView;
    /**
     * Action of the latest launch or new intent, acted on and then cleared in onResume.
     */
    String pendingAction;
    /**
     * Mirrors the "userLearnedDrawer" preference. It is loaded in onPostCreate only on a fresh
     * start.
     */
    private boolean drawerLearned;
    android.support.v7.app.b drawerToggle;
    DrawerLayout drawerLayout;
    BackHandler backHandler;
    /**
     * Tracked from the slide offset rather than from open/close callbacks, and re-read in
     * onRestoreInstanceState.
     */
    boolean drawerOpen;

    @Override
    protected void onStart() {
        super.onStart();
        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSmallControls();
            }
        };
        android.support.v4.a.c.a(this).a(playbackReceiver,
                new IntentFilter("com.dalteno.sambaplayer.BROADCAST_PLAY_TRACK"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playbackReceiver != null) {
            android.support.v4.a.c.a(this).a(playbackReceiver);
            // Reset so a second onStop without a matching onStart does not try to unregister
            // again.
            playbackReceiver = null;
        }
    }

    //region Support for NavigationDrawer
    @Override
    public void onDrawerSlide(View view, float offset) {
        // 0.1 works as a threshold, so e() runs only when the offset crosses it: sliding from 0.05
        // to 0.2 flips drawerOpen to true once, and further movement above 0.1 changes nothing
        // until it falls back below.
        if (! drawerOpen && offset > 0.1f) {
            drawerOpen = true;
            e();
        } else if (drawerOpen && offset < 0.1f) {
            drawerOpen = false;
            e();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) { }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The preference is written at most once per activity instance. commit() writes it
        // synchronously.
        if (!drawerLearned) {
            drawerLearned = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            sp.edit().putBoolean("userLearnedDrawer", true).commit();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) { }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }
    //endregion

    //region Update Back button
    @Override
    public void onBackStackChanged() {
        // Above zero, the toggle and g() are set the opposite way from the empty case.
        int backStackEntries = f().c();
        Log.d(TAG, "BackStack entries: " + backStackEntries);
        if (backStackEntries > 0) {
            drawerToggle.a(false);
            g().a(true);
        } else {
            g().a(false);
            drawerToggle.a(true);
        }
    }
    //endregion Update Back button

    //region Appirator
    @Override
    public void a(Appirater.RateDialogAction action) {
        Appirater.a(getApplicationContext()).a(action);
    }
    //endregion

    public void gotoNetwork(View view) {
        gotoNetwork();
    }

    public void gotoDevice(View view) {
        gotoDevice();
    }

    //region Back Button Handler
    public void setBackHandler(BackHandler handler) {
        backHandler = handler;
    }
    public void clearBackHandler(BackHandler handler) {
        // Only the registered handler can clear itself, so a fragment leaving after a newer one
        // registered does not remove the newer handler.
        if (backHandler == handler) {
            backHandler = null;
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launch action is handled later in onResume, like actions from onNewIntent.
        pendingAction = intent.getAction();

        // With false, only preference values not set yet get their defaults, so user changes
        // survive.
        PreferenceManager.setDefaultValues(this, R.xml.pref_usage_stats, false);

        ActivityManager amgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Log.i(TAG, "Memory class: " + amgr.getMemoryClass());
        Log.i(TAG, "Large memory class: " + amgr.getLargeMemoryClass());
        Log.i(TAG, "Max Memory: " + Formatter.formatSize(Runtime.getRuntime().maxMemory()));


        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new android.support.v7.app.b
                (this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.a(drawerToggle);
        // Toolbar navigation clicks go to onToolbarUpPressed, which consults handleBackPress
        // before falling back to default back handling.
        drawerToggle.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Toggle Toolbar = upPress");
                onToolbarUpPressed();
            }
        });
        drawerLayout.a(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        f().a(this);

        // Only a fresh start adds initial content. With a non-empty playlist that is the player,
        // otherwise the empty-playlist screen.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_player);
            Fragment fragment;
            if (Playlist.getInstance(this).getTrackCount() > 0) {
                fragment = new PlayerFragment();
            } else {
                fragment = new EmptyPlaylistFragment();
            }
            f().a().a(R.id.main_content, fragment).f();
        } else {
            // On recreation, the stores saved in onSaveInstanceState are read back before
            // fragments use them.
            LibrarySelection.getInstance().restoreState(savedInstanceState);
            ShareFolderStore.getInstance().restoreState(savedInstanceState);
            DeviceStore.getInstance().restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        // drawerOpen is not in the bundle, so it is reset from the drawer layout's state for the
        // start edge.
        drawerOpen = drawerLayout.h(Gravity.START);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // Must stay in step with the three restoreState calls in onCreate.
        LibrarySelection.getInstance().saveState(outState);
        ShareFolderStore.getInstance().saveState(outState);
        DeviceStore.getInstance().saveState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onPostCreate()");
        super.onPostCreate(savedInstanceState);
        // The Appirater hook and the first-run drawer check run only on a fresh start, not after a
        // configuration change.
        if (savedInstanceState == null) {
            Appirater.a(getApplicationContext()).a(this);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            drawerLearned = sp.getBoolean("userLearnedDrawer", false);
            // Until the user has once opened the drawer, drawerLayout.e is called on the start
            // edge at each fresh start.
            if (! drawerLearned) {
                drawerLayout.e(Gravity.START);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestStoragePermissions(this);
        }

        // Applies the toolbar state for the current back-stack count, which can be non-zero after
        // recreation.
        onBackStackChanged();
        drawerToggle.a();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Order matters: an open drawer takes the press first, then the registered handler, and
        // only then the default behaviour.
        if (drawer.g(Gravity.START)) {
            drawer.f(Gravity.START);
        } else if (backHandler != null && backHandler.consumeBackPress()) {
			// do nothing
        } else {
            super.onBackPressed();
        }
    }

    public void onToolbarUpPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.g(Gravity.START)) {
            // Same order as onBackPressed, but the handler is asked through handleBackPress
            // instead of consumeBackPress.
            drawer.f(Gravity.START);
        } else if (backHandler != null && backHandler.handleBackPress()) {
            // do nothing
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_player) {
            gotoPlayer();
        } else if (id == R.id.nav_playlist) {
            gotoPlaylist();
        } else if (id == R.id.nav_library) {
            // The library list is shown first. If a source is already selected, its source list is
            // pushed on top with showBack set.
            showFragment(new MediaLibraryFragment(), false);
            if (LibrarySelection.getInstance().getSelectedSource() != null) {
                showFragment(new SourceListFragment(), true);
            }
        } else if (id == R.id.nav_network) {
            gotoNetwork();
        } else if (id == R.id.nav_device) {
            gotoDevice();
        } else if (id == R.id.nav_settings) {
            // Settings and About open separate activities and leave the main content unchanged.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every item, including the ones that start another activity, closes the drawer and
        // reports the selection as handled.
        drawer.f(Gravity.START);
        return true;
    }

    private void showFragment(Fragment newFragment, boolean showBack) {
        if (backHandler != null) {
            // Lets the outgoing screen react before its fragment is replaced.
            backHandler.onFragmentSwitch();
        }

        android.support.v4.app.k fragmentManager = f();

        // Maximum of one fragment on the Backstack
        if (! showBack && fragmentManager.c() > 0) {
            fragmentManager.b(
                    fragmentManager.b(0).a(),
                    1);
        }

        p fragmentTransaction = fragmentManager.a();
        fragmentTransaction.b(R.id.main_content, newFragment);
        // With showBack the transaction is committed through a(null) and d(), otherwise through
        // f().
        if (showBack) {
            fragmentTransaction.a((String) null);
            fragmentTransaction.d();
        } else {
            fragmentTransaction.f();
        }

        // The mini player depends on which fragment is now content, so it is re-checked after
        // every switch.
        updateSmallControls();
    }

    private void updateSmallControls() {
        // Add or remove MiniPlayerControls
        android.support.v4.app.k fragmentManager = f();
        Fragment content = fragmentManager.a(R.id.main_content);
        // The player screens show full controls themselves, so the mini player is wanted only for
        // other content. Example: PlaylistFragment shown with current index 2 gives ON, and
        // PlayerFragment shown gives OFF.
        boolean wantedState = !(content instanceof PlayerFragment || content instanceof EmptyPlaylistFragment);
        // Index -1 is treated as no current track, which turns the mini player off on every
        // screen.
        if (Playlist.getInstance(this).getCurrentIndex() == -1) {
            wantedState = false;
        }
        Log.d(TAG, "updateSmallControls: wantedState: " + ((wantedState) ? "ON" : "OFF"));

        Fragment small = fragmentManager.a(R.id.bottom_bar);
        Log.d(TAG, "updateSmallControls: currentState: " + ((small != null) ? "ON" : "OFF"));

        // Changes happen only when the current and wanted states differ, so repeated calls from
        // each playback broadcast never add a second mini player.
        if (small == null && wantedState) {
            Log.d(TAG, "updateSmallControls: adding small controls...");
            p fragmentTransaction = fragmentManager.a();
            fragmentTransaction.a(R.id.bottom_bar, new MiniPlayerFragment());
            fragmentTransaction.f();
        }

        if (small != null && !wantedState) {
            Log.d(TAG, "updateSmallControls: removing small controls...");
            p fragmentTransaction = fragmentManager.a();
            fragmentTransaction.a(small);
            fragmentTransaction.f();
        }

        Log.d(TAG, "updateSmallControls: done.");
    }

    public void addShareFolder(String name, String hostName, String folderName) {
        // The store is updated before the folder fragment is created and pushed with showBack.
        ShareFolderStore.getInstance().addFolder(name, hostName, folderName);
        showFragment(new ShareFolderFragment(), true);
    }

    public void addDeviceFolder(String name, String path) {
        DeviceStore.getInstance().addFolder(name, path);
        showFragment(new DeviceFragment(), true);
    }

    public void addLibrarySource(long sourceId, String path) {
        // Records the chosen source before pushing the source list.
        LibrarySelection.getInstance().addSource(sourceId, path);
        showFragment(new SourceListFragment(), true);
    }

    public void showNetworkScan() {
        navigationView.setCheckedItem(R.id.nav_network);
        showFragment(new NetworkScanFragment(), false);
    }

    public void gotoPlaylist() {
        navigationView.setCheckedItem(R.id.nav_playlist);
        // An empty playlist gets a toast and the empty-playlist screen, while the playlist item
        // stays checked in the drawer.
        if (Playlist.getInstance(this).getTrackCount() > 0) {
            showFragment(new PlaylistFragment(), false);
        } else {
            Toast toast = Toast.makeText(this, R.string.playlist_empty, Toast.LENGTH_LONG);
            toast.show();
            showFragment(new EmptyPlaylistFragment(), false);
        }
    }

    public void gotoNetwork() {
        navigationView.setCheckedItem(R.id.nav_network);
        showFragment(new NetworkScanFragment(), false);
        // The network scan screen is the base. A remembered share folder is pushed on top of it.
        if (ShareFolderStore.getInstance().getFolder() != null) {
            showFragment(new ShareFolderFragment(), true);
        }
    }

    public void gotoDevice() {
        navigationView.setCheckedItem(R.id.nav_device);
        showFragment(new DeviceBrowserFragment(), false);
        // Same pattern as gotoNetwork, using the device browser and the remembered device folder.
        if (DeviceStore.getInstance().getFolder() != null) {
            showFragment(new DeviceFragment(), true);
        }
    }

    public void gotoPlayer() {
        navigationView.setCheckedItem(R.id.nav_player);
        if (Playlist.getInstance(this).getTrackCount() > 0) {
            showFragment(new PlayerFragment(), false);
        } else {
            Toast toast = Toast.makeText(this, R.string.playlist_empty, Toast.LENGTH_LONG);
            toast.show();
            showFragment(new EmptyPlaylistFragment(), false);
        }
    }

    public void addFolderToLibrary(ShareFolder folder) {
        // The share's host, share name, path and credentials are copied into a new library source.
        SambaSource source = new SambaSource(folder.getHostName(),
                folder.getShareName(), folder.getFolderPath(), folder.getUserName(), folder.getPassword());
        SavedSourceStore.getInstance(this).addSource(source);
        navigationView.setCheckedItem(R.id.nav_library);
        MediaLibraryFragment fragment = new MediaLibraryFragment();
        showFragment(fragment, false);
        // Offers a scan of the new source at once. The dialog is bound to the library fragment
        // that was just shown.
        ScanSourceDialog.newInstance(fragment, source.config).a(fragment.q(), "scan new source dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cache-manager request starts two settings activities in order, plain and then with the
        // cache-manager action. Any pending intent action is still cleared below without being
        // handled.
        if (SettingsFlags.isCacheManagerRequested()) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

            Intent gotoCacheManager = new Intent(this, SettingsActivity.class);
            gotoCacheManager.setAction("com.dalteno.sambaplayer.preferences.CACHE_MANAGER");
            startActivity(gotoCacheManager);

        } else if (pendingAction != null) {
            switch(pendingAction) {
                case "com.dalteno.sambaplayer.ACTION_GOTO_SOURCES":
                    navigationView.setCheckedItem(R.id.nav_library);
                    // The selection is cleared first, so the library opens at its source list
                    // level.
                    LibrarySelection.getInstance().setSelectedSource((SourceFolder) null);
                    showFragment(new MediaLibraryFragment(), false);
                    break;

                case "com.dalteno.sambaplayer.ACTION_BROWSE_CACHE":
                    navigationView.setCheckedItem(R.id.nav_device);
                    // Registers the app's cache folder as a device folder, so the device fragment
                    // pushed next has a folder to show.
                    DeviceStore.getInstance().addFolder(getResources().getString(R.string.sambaplayer_cache),
                            CacheNames.getCacheFolderName());
                    showFragment(new DeviceBrowserFragment(), false);
                    showFragment(new DeviceFragment(), true);
                    break;

                case "com.dalteno.sambaplayer.ACTION_GOTO_PLAYER":
                    gotoPlayer();
                    break;

                // Unknown actions, including the usual launcher action, are ignored.
                default:
                    break;
            }
        }
        // Cleared so the same action is not repeated on later resumes.
        pendingAction = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored only. onResume, which follows, performs the navigation.
        pendingAction = intent.getAction();
    }
}

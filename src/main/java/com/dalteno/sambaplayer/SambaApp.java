/*
 * Application entry point that sets up process-wide services when the app starts. onCreate
 * publishes the instance for getInstance and starts SMB client configuration in the background. It
 * then initialises notification channels and the music database, and listens for storage mount
 * changes that may move the cache. The dependency component is built lazily on first use.
 */
package com.dalteno.sambaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import java.util.Properties;

import app.di.AppComponent;
import di.DaggerAppComponent;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import jcifs.CIFSException;
import smb.SmbBrowser;
import timber.log.Timber;

public class SambaApp extends MultiDexApplication {

    private static SambaApp instance;

    private AppComponent component;

    public static SambaApp getInstance() {
        return instance;
    }

    /**
     * Returns null as a Void so the call fits Completable.fromCallable.
     */
    private static Void configureSmbClient(Properties props) throws CIFSException {
        SmbBrowser.configure(props);
        return null;
    }

    private static void logConfigDone() {
        Timber.i("SMB Client Config Done.");
    }

    private void registerStorageReceiver() {
        // register storage mounted state receiver
        BroadcastReceiver sdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.i("Storage Event: " + intent.getAction()
                        + " Mount Point: " + intent.getData());
                // Waits one second before checking the cache location, then notifies listeners
                // only if the location actually moved.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CacheManager.hasLocationChanged()) {
                            CacheManager.notifyCacheChanged();
                        }
                    }
                }, 1000);
            }
        };
        IntentFilter sdFilter = new IntentFilter();
        // Mount broadcasts carry file: URIs, so the filter needs this scheme to match them.
        sdFilter.addDataScheme("file");
        sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        registerReceiver(sdReceiver, sdFilter);
    }

    /** The jcifs settings the app runs with. */
    public static Properties smbClientProperties() {
        // Timeouts are in milliseconds: 10 s for a response and 15 s for the socket. DFS is turned
        // off, and neither signing nor SPNEGO integrity is required.
        Properties props = new Properties();
        props.setProperty("jcifs.smb.client.dfs.disabled", "true");
        props.setProperty("jcifs.smb.client.responseTimeout", "10000");
        props.setProperty("jcifs.smb.client.soTimeout", "15000");
        props.setProperty("jcifs.smb.client.signingPreferred", "false");
        props.setProperty("jcifs.smb.client.signingEnforced", "false");
        props.setProperty("jcifs.smb.client.ipcSigningEnforced", "false");
        props.setProperty("jcifs.smb.client.disablePlainTextPasswords", "false");
        props.setProperty("jcifs.smb.client.disableSpnegoIntegrity", "true");
        return props;
    }

    private static void configureSmb() {
        Timber.i("SMB Client Config...");
        // configure jcifs
        Properties props = smbClientProperties();

        // Runs on the io scheduler so onCreate does not wait for it; success and failure are only
        // logged, so SMB use may begin before configuration finishes.
        Completable.fromCallable(() -> SambaApp.configureSmbClient(props))
                .subscribeOn(Schedulers.io())
                .subscribe(SambaApp::logConfigDone,
                        Timber::e);
    }

    public AppComponent getComponent() {
        // Created on the first request and reused afterwards.
        if (component == null) {
            component = DaggerAppComponent.factory().create(this);
        }
        return component;
    }

    @Override
	public void onCreate() {
        super.onCreate();
		// Set before the other steps so code they run can call getInstance.
		instance = this;

		configureSmb();

		quatalor.Quatalor.init(this);

		NotificationChannels.createNotificationChannels(this);

        MusicDatabase2.openDatabase(this);

        registerStorageReceiver();
	}
}

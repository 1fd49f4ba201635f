/*
 * Runs a background Android service that scans saved Samba sources one at a time and stores every
 * directory and audio file it finds in the local "files" table. onStartCommand starts a ScanTask
 * unless a suitable one is already running. The task runs on a shared single-thread executor,
 * clears the source's old rows, walks the share recursively, and reports progress by local
 * broadcast and a foreground notification. When a scan ends, the task saves the source's counts
 * and needsScan flag, then asks the store for the next source. Scans therefore chain until no
 * source is left or one fails, and then the service stops itself.
 */
package com.dalteno.sambaplayer.scansource;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalteno.sambaplayer.DatabaseHelper;
import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.Formatter;
import com.dalteno.sambaplayer.MainActivity;
import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SMBFileEntry;
import com.dalteno.sambaplayer.sources.SambaSource;
import com.dalteno.sambaplayer.sources.SavedSourceStore;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class ScanSourceService extends Service {
    public static final String TAG = "ScanSourceService";
    /**
     * Both locks are created in onCreate, taken on the first progress update in showProgress, and
     * released in finishScan or onCancelled.
     */
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    /**
     * Static, so every scan task in the process shares one worker thread and scans never run in
     * parallel.
     */
    static ExecutorService executor;
    ScanTask scanTask;
    /**
     * Opened in startScan and used both by the task's worker thread and by finishScan on the main
     * thread.
     */
    SQLiteDatabase database;

    /**
     * Creates the executor lazily without locking; its callers, startScan via onStartCommand and
     * onPostExecute, run on the main thread.
     */
    static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        WifiManager wifiManager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cancel the running scan if its source no longer needs scanning, then start the next one
        if (scanTask != null && !scanTask.source.needsScan) {
            // cancel(true) only sets the flag and interrupts the worker; scanDir checks it every
            // 64 entries and then unwinds, and onCancelled cleans up.
            scanTask.cancel(true);
            scanTask = null;
        }

        // A running task whose source still needs scanning is left alone, so repeated start
        // commands never launch a second scan.
        if (scanTask == null) {
            startScan();
        }
        // If we get killed, don't restart until started again
        return START_NOT_STICKY;
    }

    /**
     * A null result means no source is waiting for a scan, so the service stops.
     */
    private void startScan() {
        SambaSource savedSource = SavedSourceStore.getInstance(this).nextSourceToScan();
        if (savedSource != null) {
            database = DatabaseHelper.getDatabase(this);
            scanTask = new ScanTask();
            scanTask.source = savedSource;
            scanTask.executeOnExecutor(getExecutor(), savedSource);
        } else {
            stopSelf();
        }
    }

    /**
     * Thrown to unwind the whole recursion when the user cancels or a database insert fails.
     */
    public class ScanException extends Exception {
        private static final long serialVersionUID = -5551185366000612784L;

        public ScanException(String string) {
            super(string);
        }
    }

    private class ScanTask extends AsyncTask<SambaSource, Void, Void> {
        SambaSource source;
        boolean failed;
        /**
         * now is updated only in publishThrottled, so the elapsed time logged in showProgress
         * reflects the last throttled check, not the exact publish time.
         */
        long startTime, lastUpdate, now;

        protected Void doScan(SambaSource... scs) {
            // Already set by startScan, so onStartCommand can read it to decide whether to cancel
            // this scan even before it runs.
            source = scs[0];
            if (source == null) {
                return null;
            }
            try {
                SmbFile share = new SmbFile(source.getUrl());
                Log.v(TAG, share.j());
                // Removes all earlier rows for this source and zeroes its counters, so a rescan
                // neither duplicates rows nor adds to old totals.
                int files = database.delete("files", "source = " + source.id, null);
                Log.v(TAG, "Number of files cleared from DB: " + files);
                source.fileCount = 0;
                source.dirCount = 0;
                source.totalSize = 0;
                resetTimer();
                // force a display update
                publishProgress();

                // The root starts with parent id 0 and depth 0, and gets its own directory row
                // like any subdirectory.
                scanDir(share, 0, 0);
            } catch (MalformedURLException e) {
                Log.w(TAG, e.getMessage());
                failed = true;
            } catch (SmbException e) {
                Log.w(TAG, e.getMessage());
                failed = true;
            } catch (ScanException e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }

        void resetTimer() {
            startTime = System.currentTimeMillis();
            lastUpdate = startTime;
        }

        /**
         * Publishes at most once per 500 ms: with lastUpdate 1000, a call at 1400 does nothing,
         * and a call at 1501 publishes and moves lastUpdate to 1501.
         */
        void publishThrottled() {
            now = System.currentTimeMillis();
            if (now > lastUpdate + 500) {
                lastUpdate = now;
                publishProgress();
            }
        }

        /**
         * Runs on the main thread; each call sends an update broadcast with value 1 and refreshes
         * foreground notification 2 with directory count, file count and formatted size.
         */
        protected void showProgress(Void... v) {
            Log.d(TAG, "Time: " + ((now - startTime) / 1000) + "s Files scanned: " + source.fileCount);
            LocalBroadcastManager.getInstance(ScanSourceService.this)
                                 .sendBroadcast(new Intent().setAction("com.dalteno.sambaplayer.SCAN_UPDATE")
                                                            .putExtra("com.dalteno.sambaplayer.SCAN_UPDATE", 1)
                                                            .putExtra("com.dalteno.sambaplayer.SCAN_UPDATE_SOURCES", source.id));
            startForeground(2, buildNotification(getText(R.string.title_activity_samba) + " - " + getText(R.string.scanning),
                                                 String.format(getResources().getString(R.string.scan_status), source.dirCount,
                                                               source.fileCount, Formatter.formatSize(source.totalSize))));
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }

        /**
         * Lists one directory, counts its entries, and stores the directory row and its songs in
         * one transaction. Only after that commits does it recurse into subdirectories, passing
         * the new row id as their parent. A false result stops the caller from scanning its
         * remaining sibling directories, and that false is passed further up.
         */
        boolean scanDir(SmbFile dir, long parentId, int depth) throws ScanException, SmbException {
            // The root is depth 0, so anything at depth 32 or below is skipped but reported as
            // fine, letting siblings continue.
            if (depth >= 32) {
                Log.w(TAG, "Dir: '" + dir.j() + "' refusing to scan deeper than: 32");
                return true;
            }
            SmbFile[] files = null;
            try {
                files = dir.listFiles();
            } catch (SmbAuthException e) {
                Log.w(TAG, "Dir: '" + dir.j() + "' auth error scanning.");
                return true;
            }
            ArrayList<SmbFile> dirs = new ArrayList<SmbFile>();
            ArrayList<SMBFileEntry> songs = new ArrayList<SMBFileEntry>();
            for (int i = 0; i < files.length; i++) {
                // For i equal to 0, 64, 128 and so on, the low six bits are zero, so the cancel
                // check and time lookup run once per 64 entries.
                if ((i & 0x3f) == 0) {
                    if (isCancelled()) {
                        throw new ScanException("Scan interrupted by user!");
                    }
                    publishThrottled();
                }
                // Entries that are neither a directory nor a file are neither counted nor stored.
                // The 0 parent is replaced by setParentId once the directory row exists.
                SMBFileEntry entry = new SMBFileEntry(files[i], 0, source.id);
                // type 0 is a directory, type 1 an audio file
                if (entry.getType() == FileEntry.TYPE_DIR) {
                    source.dirCount++;
                    dirs.add(files[i]);
                } else if (entry.getType() == FileEntry.TYPE_FILE) {
                    source.fileCount++;
                    source.totalSize += entry.getSize();
                    songs.add(entry);
                }
            }
            long newId = -1;
            boolean directorySaved = false;
            // insert all songs as a transaction
            database.beginTransaction();
            try {
                // If any insert here fails, setTransactionSuccessful is skipped and the directory
                // row and all its songs roll back together.
                SMBFileEntry entry = new SMBFileEntry(dir, parentId, source.id);
                newId = database.insert("files", null, entry.toContentValues());
                if (newId == -1) {
                    throw new ScanException("Error inserting dir in DB: " + dir.j());
                } else {
                    directorySaved = true;
                }
                for (SMBFileEntry s : songs) {
                    s.setParentId(newId);
                    if (database.insert("files", null, s.toContentValues()) == -1) {
                        throw new ScanException("Error inserting in DB: " + s.getPath());
                    }
                }
                database.setTransactionSuccessful();
            } catch (ScanException e) {
                Log.w(TAG, e.getMessage());
                // Reset because a directory row that was inserted has now been rolled back, so its
                // subdirectories would have no parent row.
                directorySaved = false;
            } finally {
                // commits if marked successful, otherwise rolls back
                database.endTransaction();
            }
            // Recursion runs after the transaction closes, so each directory commits on its own
            // and a deep tree is never held in one open transaction.
            for (SmbFile d : dirs) {
                if (!directorySaved) {
                    return false;
                }
                directorySaved = scanDir(d, newId, depth + 1);
            }
            return true;
        }

        /**
         * AsyncTask hooks only delegate: doInBackground runs on the executor thread, while
         * onProgressUpdate, onPostExecute and onCancelled run on the main thread.
         */
        protected Void doInBackground(SambaSource... scs) {
            return doScan(scs);
        }

        protected void onProgressUpdate(Void... v) {
            showProgress(v);
        }

        protected void finishScan(Void v) {
            // A scan stopped by a network or share error leaves the source marked for a rescan.
            source.needsScan = failed;
            source.save(database);
            // Clearing the task lets startScan, or the next onStartCommand, create a new task.
            scanTask = null;

            LocalBroadcastManager.getInstance(ScanSourceService.this)
                                 .sendBroadcast(new Intent().setAction("com.dalteno.sambaplayer.SCAN_UPDATE")
                                                            .putExtra("com.dalteno.sambaplayer.SCAN_UPDATE", 2)
                                                            .putExtra("com.dalteno.sambaplayer.SCAN_UPDATE_SOURCES", source.id));
            // The notification stays visible and is then replaced, under the same id 2, with the
            // finished text and final counts.
            stopForeground(false);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(2, buildNotification(getText(R.string.title_activity_samba) + " - " + getText(R.string.scan_ready),
                                           String.format(getResources().getString(R.string.scan_status), source.dirCount, source.fileCount,
                                                         Formatter.formatSize(source.totalSize))));
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            // see if there's more to scan; after a failure the chain stops, so the failed source
            // is not picked again at once but waits for the next start
            if (failed) {
                stopSelf();
            } else {
                startScan();
            }
        }

        protected void onPostExecute(Void v) {
            finishScan(v);
        }

        /**
         * A cancelled scan gets no onPostExecute, so the foreground notice and the locks that
         * showProgress took are released here.
         */
        protected void onCancelled(Void v) {
            stopForeground(true);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * The notification uses channel "scan_channel", and tapping it opens MainActivity with the
     * go-to-sources action. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
     * every build.
     */
    Notification buildNotification(String title, String body) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "scan_channel");

        builder.setSmallIcon(R.drawable.notif_scanning);
        builder.setContentTitle(title);
        builder.setContentText(body);

        Intent i = new Intent(this, MainActivity.class);
        i.setAction("com.dalteno.sambaplayer.ACTION_GOTO_SOURCES");
        builder.setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));

        return builder.build();
    }

    /**
     * Binding is not supported; the service is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

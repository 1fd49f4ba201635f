/*
 * Moves the cache tree from one directory to another on a background thread. Each file is copied
 * and its source is then removed, and progress is counted in files. At most one task exists at a
 * time, held in the static currentTask, and one static listener receives its callbacks. doMove
 * runs in doInBackground and reports through publishProgress, which AsyncTask delivers to
 * onProgressUpdate on the main thread. currentTask is cleared in onPostExecute or onCancelled,
 * which is what lets the next start succeed.
 */
package com.dalteno.sambaplayer.preferences;

import android.os.AsyncTask;
import android.util.Log;

import com.dalteno.sambaplayer.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheMoveTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = CacheMoveTask.class.getSimpleName();
    private int messageResId;
    private String sourcePath;
    private String destinationPath;
    /**
     * These counts are written by the background thread and read on the main thread by the
     * progress callbacks.
     */
    private int movedFiles;
    private int totalFiles;

    private static CacheMoveTask currentTask;
    private static CacheMoveListener listener;

    interface CacheMoveListener {
        void onMoveStarted();
        void onFinished();
        void onProgress(int progress, int total, boolean cancelling);
        void onDismiss();
    }

    private CacheMoveTask(int messageResId, String srcPath, String dstPath) {
        this.messageResId = messageResId;
        this.sourcePath = srcPath;
        this.destinationPath = dstPath;
    }

    // Cancel a move, will run later AFTER cancel has completed. The OnCancelled method will be called...
    static void cancelMove() {
        if (currentTask != null) {
            // cancel(false) only sets the flag. copyRecursive notices it after the next buffer
            // write and throws, which ends the copy.
            currentTask.cancel(false);
        }
        if (listener != null && currentTask != null) {
            // Reports the cancelling state at once, so the dialog changes without waiting for the
            // background thread.
            listener.onProgress(currentTask.movedFiles, currentTask.totalFiles, currentTask.isCancelled());
        }
    }

    // Renames the file to a unique name, then deletes it
    private boolean removeFile(File f) {
        // The new name is the path plus "~" and the current milliseconds. If the rename fails,
        // nothing is deleted and false is returned.
        File tmp = new File(f.getAbsolutePath() + "~" + System.currentTimeMillis());
        return f.renameTo(tmp) && tmp.delete();
    }

    // Start a move
    static boolean start(int messageResId, String srcPath, String dstPath) {
        if (currentTask != null) { // do not allow multiple copies
            return false;
        }
        currentTask = new CacheMoveTask(messageResId, srcPath, dstPath);

        // execute runs onPreExecute on this thread before returning, so a listener that is
        // attached gets onMoveStarted right away.
        currentTask.execute();

        return true;
    }

    static int getMessageResId() {
        // This is called only while a task is current: from onMoveStarted, reached through
        // onPreExecute after currentTask is assigned, or through attachListener, which checks it.
        return currentTask.messageResId;
    }

    private void doMove() {
        // The first report comes with totalFiles still 0, so the dialog is indeterminate while
        // files are counted. The second reports the count, and the last reports the final state.
        publishProgress();

        totalFiles = (int) CacheManager.getDirectorySize(sourcePath, false); // file count

        publishProgress();

        File src = new File(sourcePath);
        if (src.exists()) {
            File dst = new File(destinationPath);

            // Buffer shared by all copies
            byte[] buffer = new byte[32768];

            try {
                // copy source to destination
                copyRecursive(src, dst, buffer);
            }
            catch (IOException e) {
                // Any error, including a user cancel, stops the walk. Files already moved stay at
                // the destination, and the rest stay at the source.
                Log.e(TAG, "Error moving cache: " + e.getMessage());
            }
        }

        publishProgress();
    }

    // Copy files from one tree to the other, deleting as we go
    private void copyRecursive(File src, File dst, byte[] buffer) throws IOException  {
        if (!src.isDirectory()) { // a file
            // Both streams are closed also when the copy stops on an error or a cancel.
            try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
                int count;
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                    if (isCancelled()) {
                        throw new IOException("Interrupted by user!");
                    }
                }
            }
            // The source is removed only after both streams close without error. Its result is
            // ignored.
            removeFile(src);
            ++movedFiles;
            publishProgress();
        } else { // a dir
            if (dst.exists()) {
                // A file at the destination where a directory is needed is removed and replaced by
                // an empty directory.
                if (!dst.isDirectory()) { // replace with dir
                    if (!removeFile(dst) || !dst.mkdir()) {
                        throw new IOException("Can't overwrite dir: " + dst.getAbsolutePath());
                    }
                }
            } else {
                if (!dst.mkdir()) {
                    throw new IOException("Can't create dir: " + dst.getAbsolutePath());
                }
            }

            // copy contents of dir recursively; list gives null for a directory that cannot be read
            String[] files = src.list();
            if (files == null) {
                throw new IOException("Can't list dir: " + src.getAbsolutePath());
            }
            for (String file : files) {
                // Files already at the destination are overwritten, because FileOutputStream
                // truncates them.
                copyRecursive(new File(src, file), new File(dst, file), buffer);
            }

            // delete directory
            removeFile(src);
        }
    }

    /**
     * Replaces any previous listener, since only one is kept.
     */
    static void attachListener(CacheMoveListener l) {
        listener = l;

        if (currentTask != null) { // initialize on start...
            listener.onMoveStarted();
            listener.onProgress(currentTask.movedFiles, currentTask.totalFiles, currentTask.isCancelled());
        }
    }

    static void detachListener(CacheMoveListener l) { // release the listener
        if (currentTask != null) {
            // onDismiss is called only while a move runs. The argument is never compared, so
            // whatever listener is stored gets cleared.
            listener.onDismiss();
        }
        listener = null;
    }


    @Override
    protected Void doInBackground(Void... params) {
        doMove();
        return null;
    }

    @Override
    protected void onCancelled(Void result) {
        Log.d(TAG, "Was cancelled!");
        currentTask = null;
        if (listener != null) {
            listener.onFinished();
            listener.onDismiss();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(TAG, "Executed!");
        currentTask = null;
        if (listener != null) {
            listener.onFinished();
            listener.onDismiss();
        }
    }

    @Override
    protected  void onProgressUpdate(Void... values) {
        if (listener != null) {
            // currentTask is this task for the whole run, so the cancelling flag reflects this
            // move.
            listener.onProgress(movedFiles, totalFiles, currentTask.isCancelled());
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "Executing...");

        // Opens the progress dialog on the thread that called start, before doInBackground begins.
        if (listener != null) {
            listener.onMoveStarted();
        }
    }
}

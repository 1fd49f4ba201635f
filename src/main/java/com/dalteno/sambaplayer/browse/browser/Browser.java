/*
 * Tracks a folder browser's current folder, a stack of parent folders and the outcome of the
 * latest listing. startLoad runs the subclass's loadInBackground on a single-thread executor
 * through LoadTask, whose onPostExecute stores the Result and reports it to the attached
 * BrowseFragment. setRootFolder must run before open, because it creates the stack. Results
 * arriving with no listener attached wait until setListener replays them.
 */
package com.dalteno.sambaplayer.browse.browser;

import android.os.AsyncTask;

import com.dalteno.sambaplayer.FileEntry;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Browser<TFolder extends Folder> {
    protected TFolder currentFolder;
    Browser<TFolder>.LoadTask loadTask;
    protected boolean saveCredentials;
    private BrowseFragment listener;
    private Stack<TFolder> folderStack;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    Result result = Result.PENDING;

    public enum Result {
        PENDING, OK, AUTH, ERROR, CANCELLED, IDLE
    }

    public abstract void connect(String user, String password, boolean saveCredentials);
    protected abstract Result loadInBackground(LoadTask loadTask);
    protected abstract TFolder createFolder(FileEntry entry);

    protected static String stripTrailingSlash(String name){
        int len = name.length();
        // Removes at most one trailing slash: "share/" becomes "share" and "a//" becomes "a/".
        return name.substring(0, len - (name.endsWith("/") ? 1 : 0));
    }

    boolean cancelLoad(){
        // cancel(false) does not interrupt a load already running in the background; false is
        // returned when there is no task or it can no longer be cancelled.
        return null != loadTask && loadTask.cancel(false);
    }

    void clearListener(){
        listener = null;
    }

    public void open(FileEntry entry){
        if(result == Result.PENDING){
            cancelLoad();
        }
        folderStack.push(currentFolder);
        currentFolder = createFolder(entry);
    }

    public Folder goUp(){
        if(result == Result.PENDING){
            cancelLoad();
        }
        // At the root the stack is empty, so currentFolder becomes null and null is returned.
        TFolder f = folderStack.empty() ? null : folderStack.pop();
        currentFolder = f;
        result = Result.OK;
        return f;
    }

    // Delivers the pending result to the listener; finished results reset to IDLE once shown.
    void notifyListener(){
        if(null != listener){
            switch (result){
                case PENDING:
                    listener.showProgress();
                    break;
                case OK:
                    listener.onBrowseReady(currentFolder, saveCredentials);
                    // Resetting to IDLE after a finished result stops setListener from showing the
                    // same listing or dialog again when a listener reattaches.
                    result = Result.IDLE;
                    saveCredentials = false;
                    break;
                case AUTH:
                    listener.showCredentialsDialog(currentFolder, saveCredentials);
                    result = Result.IDLE;
                    saveCredentials = false;
                    break;
                case ERROR:
                    listener.showErrorDialog();
                    result = Result.IDLE;
                    saveCredentials = false;
                    break;
            }
        }
    }

    public TFolder getCurrentFolder(){
        return currentFolder;
    }

    public boolean hasCurrentFolder(){
        return currentFolder != null;
    }

    protected void startLoad(){
        // The folder is marked listed before the task starts, and PENDING is reported first so the
        // listener shows progress before any result can arrive.
        currentFolder.listed = true;
        result = Result.PENDING;
        notifyListener();
        loadTask = new LoadTask(currentFolder);
        loadTask.executeOnExecutor(executor);
    }

    public void setRootFolder(TFolder root){
        if(result == Result.PENDING) {
            cancelLoad();
        }
        folderStack = new Stack<TFolder>();
        currentFolder = root;
    }

    public void clearEntries(){
        if(null != currentFolder) {
            currentFolder.releaseEntries();
        }
        if(null != folderStack){
            for(TFolder folder : folderStack){
                folder.releaseEntries();
            }
        }
    }

    void setScroll(int scroll){
        if(null != currentFolder){
            currentFolder.setScroll(scroll);
        }
    }

    void setListener(BrowseFragment listener){
        this.listener = listener;
        // A listener attaching after a load finished receives the stored result here; IDLE, and
        // CANCELLED, which notifyListener has no case for, produce nothing.
        if (result != Result.IDLE) {
            notifyListener();
        }
    }

    public class LoadTask extends AsyncTask<Void, Void, Result> {
        public TFolder folder;

        LoadTask(TFolder folder){
            // The task keeps its own folder, so a load finishes against the folder it was started
            // for even if currentFolder has changed since.
            this.folder = folder;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            return loadInBackground(this);
        }

        @Override
        protected void onPostExecute(Result result){
            Browser.this.result = result;
            notifyListener();
        }
    }
}

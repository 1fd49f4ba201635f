/*
 * Keeps a navigation stack for one kind of Folder and loads folder contents in the background,
 * reporting progress to a single listener. setRootFolder or restoreState has to run first, because
 * they create the history stack that openEntry, goBack and hasHistory use. openEntry pushes the
 * current folder, switches to the folder built by folderFor and starts a LoadTask on this
 * browser's single-thread executor, so loads run one at a time in submission order. Load results
 * land in status. notifyListener delivers each OK, ERROR or AUTH result once and then moves status
 * to IDLE, holding it while no listener is attached.
 */
package com.dalteno.sambaplayer.browser;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalteno.sambaplayer.FileEntry;

import java.util.Collection;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Browser<TFolder extends Folder> {
	private Stack<TFolder> history;
	TFolder currentFolder;
	private BrowserListener listener;
	/**
	 * Starts as PENDING, so a listener attached before any load is told that a load has started.
	 */
	Result status = Result.PENDING;
	enum Result {PENDING, OK, AUTH, ERROR, CANCELLED, IDLE};
	Browser<TFolder>.LoadTask loadTask;
	private ExecutorService executor;

	public Browser() {
		executor = Executors.newSingleThreadExecutor(); 
	}

	abstract String getStateKey();
	
	public TFolder getCurrentFolder() {
		return currentFolder;
	}
	
	public void saveState(Bundle bundle) {
		// The keys include getStateKey, so several browsers can save into one Bundle without
		// overwriting each other.
		bundle.putSerializable("STATE_HISTORY_" + getStateKey(), history);
		bundle.putSerializable("STATE_FOLDER_" + getStateKey(), currentFolder);
	}
	
	public void restoreState(Bundle bundle) {
		// Restores only once: after setRootFolder or an earlier restore, the Bundle is ignored.
		if(history==null) {
			history = new Stack<>();
			@SuppressWarnings("unchecked")
			Collection<? extends TFolder> savedHistory = (Collection<? extends TFolder>)bundle.getSerializable("STATE_HISTORY_" + getStateKey());
			if(savedHistory!=null) {
				history.addAll(savedHistory);
			}
			@SuppressWarnings("unchecked")
			TFolder savedFolder = (TFolder)bundle.getSerializable("STATE_FOLDER_" + getStateKey());
			currentFolder = savedFolder;
		}
	}

	public void setRootFolder(TFolder root) {
		if(status == Result.PENDING) {
			cancelLoad();
		}
		history = new Stack<>();
		currentFolder = root;
	}
	
	static String stripTrailingSlash(String value) {
		int length = value.length();
		// Drops at most one slash: "a/b/" gives "a/b", "a//" gives "a/", and "" stays "".
		return value.substring(0, length - (value.endsWith("/") ? 1 : 0));
	}

    /**
	 * Clears cached data for current and historical folders.
	 */
	public void clearCaches() {
		if(currentFolder!=null) {
			currentFolder.resetEntries();
		}
		if(history!=null) {
			for(TFolder h: history) {
				h.resetEntries();
			}
		}
	}

	public abstract void login(String user, String pass);
	
	public Folder goBack() {
		if(status == Result.PENDING) {
			cancelLoad();
		}

		// An empty history yields null. Status becomes OK without notifying the listener, so the
		// caller shows the returned folder itself.
		currentFolder = history.empty() ? null : history.pop();
		status = Result.OK;
		return currentFolder;
	}
	
	public void openEntry(FileEntry item) {
		if(status == Result.PENDING) {
			cancelLoad();
		}

		history.push(currentFolder);
		currentFolder = folderFor(item);
		startLoad();
	}

	abstract TFolder folderFor(FileEntry item);

	void startLoad() {
		currentFolder.valid = true;
		status = Result.PENDING;
		notifyListener();
		// The task keeps the folder it was started for, so loadFolder works on that folder even if
		// navigation moves on.
		loadTask = new LoadTask(currentFolder);
		loadTask.executeOnExecutor(executor);	
	}
	
	class LoadTask extends AsyncTask<Void, Void, Result> {
		TFolder folder;
		LoadTask(TFolder folder) {
			this.folder = folder;
		}
		
		@Override
		protected Result doInBackground(Void... unused) {
			return loadFolder(this);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			// Runs on the main thread. A task cancelled through cancelLoad skips this, so its
			// result never reaches status.
			status = result;
			notifyListener();
		}
	}
	
	abstract Result loadFolder(LoadTask loadTask);
	
	boolean cancelLoad() {
		// cancel(false) does not interrupt a running loadFolder; it only sets the task's cancelled
		// flag.
		return loadTask!=null ? loadTask.cancel(false) : false;
	}
	
	void setScrollPosition(int pos) {
		if(currentFolder!=null) {
			currentFolder.setScroll(pos);
		}
	}
	
	void notifyListener() {
		if(listener!=null) {
			// CANCELLED and IDLE deliver nothing. PENDING stays PENDING, so a listener attached
			// later still hears that a load is under way.
			switch(status) {
			case OK:
				listener.onFolderLoaded(currentFolder);
				status = Result.IDLE;
				break;
			case ERROR:
				listener.onLoadError();
				status = Result.IDLE;
				break;
			case AUTH:
				listener.onAuthRequired(currentFolder);
				status = Result.IDLE;
				break;
			case PENDING:
				listener.onLoadStarted();
				break;
			}
		}
	}
	
	void clearListener() {
		listener = null;
	}
	
	void setListener(BrowserListener listener) {
		this.listener = listener;
		if(status!=Result.IDLE) {
			notifyListener();			
		}
	}
	

	boolean hasHistory() {
		return !history.empty();
	}

}

/*
 * Android service that downloads tracks one at a time from a static queue and reports progress to
 * the playlist and by broadcast. Callers stage requests with requestDownload, then start the
 * service with an action that drains pendingRequests, either into the queue or as cancellations.
 * startNext moves the next task onto a shared single-thread executor and stops the service once
 * the queue is empty. DownloadTask reports back through onProgress, onFinished and onCancelled.
 * The queue, currentDownload and pendingRequests are static, so they outlive any one service
 * instance.
 */
package com.dalteno.sambaplayer.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dalteno.sambaplayer.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloaderService extends Service {
	public static final String TAG = DownloaderService.class.getSimpleName();
	private Playlist playlist;

	static ExecutorService executor;
	/**
	 * Created on first use and shared by every service instance, so downloads never run in
	 * parallel.
	 */
	static ExecutorService getExecutor() {
		if(executor==null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}
	
	private static ArrayList<DownloadTask> queue = new ArrayList<>(); 
	private static DownloadTask currentDownload;
	public static int getQueueSize() {
		// Counts the running download plus the waiting ones, so two queued tasks and one running
		// task give 3.
		return queue.size() + (currentDownload!=null ? 1 : 0);
	}
	
	static ArrayList<DownloadRequest> pendingRequests = new ArrayList<>();
	static void requestDownload(DownloadRequest request) {
		// Requests without a cache file are dropped, because queue lookups match by cache file.
		if(request.getCacheFile()!=null) {
			pendingRequests.add(request);
		}
	}
	
	@Override
	public void onCreate() {
		this.playlist = Playlist.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand()");
		if(intent!=null) {
			if(intent.getAction().equals("com.dalteno.sambaplayer.ACTION_DOWNLOAD_CANCEL_ALL")) {
				// Cancel current download and clear the queue
				Log.i(TAG, "Cancel downloads requested. Stopping all downloads.");
				cancelAll();
			} else if(intent.getAction().equals("com.dalteno.sambaplayer.ACTION_DOWNLOAD_NEW")) {
				// Queue all new downloads and start downloading if stopped.
				Log.i(TAG, "Adding " + pendingRequests.size() + " tracks to download.");
				while(!pendingRequests.isEmpty()) {
					DownloadRequest request = pendingRequests.remove(0);
					
					Log.d(TAG, "Download Remote URL: " + request.getRemoteUrl());
					Log.d(TAG, "Download Cache File: " + request.getCacheFile());
					// Duplicates are matched by cache file against the waiting queue only, not
					// against the running download.
					if(findQueued(request)!=null) {
						Log.i(TAG, "Already queued for download, will skip: '" + request.getCacheFile());
						continue;
					}
					DownloadTask task = new DownloadTask(this, request);
					queue.add(task);
				}
				if(currentDownload==null) {
					// No download, so start a new one
					startNext();
				}
			} else if(intent.getAction().equals("com.dalteno.sambaplayer.ACTION_DOWNLOAD_CANCEL")) {
				// If current, cancel, if in queue, remove, if missing, skip
				Log.i(TAG, "Cancelling " + pendingRequests.size() + " tracks if in download.");
				while(!pendingRequests.isEmpty()) {
					DownloadRequest request = pendingRequests.remove(0);
					Log.d(TAG, "Download cancel Remote URL: " + request.getRemoteUrl());
					Log.d(TAG, "Download cancel Cache File: " + request.getCacheFile());
					// The running task is matched by cache file. cancel(false) does not interrupt
					// it, and clearing currentDownload lets startNext below pick the next task.
					if(currentDownload!=null && currentDownload.getRequest().getCacheFile().equals(request.getCacheFile())) {
						Log.d(TAG, "Cancelling current download: " + currentDownload.getRequest().getCacheFile());
						currentDownload.cancel(false);
						currentDownload = null;
					}
					DownloadTask task = findQueued(request);
					if(task!=null) {
						queue.remove(task);
					} else {
						Log.i(TAG, "Not queued for download, will skip: '" + request.getCacheFile());
					}
				}
				if(currentDownload==null) {
					// No download, so start a new one
					startNext();
				}
			}
		} else {
			/* Restarted without an intent: resume the queue if nothing is downloading.
			 */
			if(currentDownload==null) {
				startNext();
			}
		}
		// START_STICKY asks the system to restart the service after it is killed. The restart
		// arrives with a null intent and lands in the branch above.
		return Service.START_STICKY;
	}
	
	/*
	 * Clears the queue and cancels the current download.
	 */
	private void cancelAll() {
		Log.d(TAG, "Removing " + DownloaderService.queue.size() + " downloads from the queue.");
		DownloaderService.queue.clear();
		if(currentDownload!=null) {
			Log.d(TAG, "Cancelling current download: " + currentDownload.getRequest().getCacheFile());
			currentDownload.cancel(false);
			currentDownload = null;
		}
		// The queue was just cleared, so this sends a status broadcast and stops the service.
		startNext();
	}
	
	DownloadTask findQueued(DownloadRequest request) {
		if(request.getCacheFile()!=null) {
    		for(DownloadTask t: queue) {
    			String cacheFile = t.getRequest().getCacheFile();
    			if(cacheFile!=null && cacheFile.equals(request.getCacheFile())) {
    				return t;
    			}
    		}
		}
		return null;
	}
	
	void startNext() {
		// A status broadcast goes out before every start of a task and before every stop of the
		// service.
		showStatusBroadcast();
		if(queue.isEmpty()) {
			stopSelf();
		} else {
			currentDownload = queue.remove(0);
			Log.d(TAG, "Executing new download: " + currentDownload.getRequest().getRemoteUrl());
			currentDownload.executeOnExecutor(getExecutor());
		}
	}
	
	public void onProgress(long current, long total) {
		broadcastProgress(current, total);
	}

	Toast toast;
	void showToast(int attention) {
		// Show only 1 toast at a time to forestall duplicates
		if(toast==null || toast.getView()==null || !toast.getView().isShown()) {
			toast = Toast.makeText(this, attention, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void onFinished(long current, long total) {
		// A current value of -1 signals a failed download; any other value is the final byte
		// count.
		if(current == -1l) {
			Log.w(TAG, "Error downloading: " + currentDownload.getRequest().getRemoteUrl());
			showToast(R.string.error_downloading_track);
		} else {
			Log.i(TAG, "Finished downloading " + current + " bytes: " + currentDownload.getRequest().getRemoteUrl()
				+ " to " + currentDownload.getRequest().getCacheFile());
			broadcastProgress(current, total);
		}
		// Clearing currentDownload before startNext starts the next task, or stops the service
		// when the queue is empty.
		currentDownload = null;
		startNext();
	}
	
	void broadcastProgress(long current, long total) {
		playlist.updateDownloadProgress(current, total);
		Intent intent = new Intent("com.dalteno.sambaplayer.BROADCAST_DOWNLOAD_PROGRESS");
		// The intent carries no extras; the numbers reach the playlist through
		// updateDownloadProgress above.
		android.support.v4.a.c.a(this).a(intent);
	}
	
	void showStatusBroadcast() {
		Intent intent = new Intent("com.dalteno.sambaplayer.BROADCAST_DOWNLOAD_STATUS");
		android.support.v4.a.c.a(this).a(intent);
	}
	
	public void onCancelled(long progress) {
		Log.d(TAG, "Current download stopped (cancelled).");
		// Sends -1 as current and the bytes reached in the total slot.
		broadcastProgress(-1l, progress);
	}

}

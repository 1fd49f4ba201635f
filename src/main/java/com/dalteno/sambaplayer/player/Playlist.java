/*
 * Keeps the app-wide ordered list of PlaylistItem objects in memory and mirrors it into SQLite,
 * with one instance shared through getInstance. Each item has a status (0 unplayed, 1 current, 2
 * played) and a random shuffleOrder. nextTrack and previousTrack pick the new current item by list
 * order or, in shuffle mode, by shuffleOrder, and reshuffle when repeat is on and no candidate is
 * left. setCurrentTrack moves the current status, resets the shared PlaybackProgress and
 * broadcasts the change, while the flag-based methods reorder, remove or download selected items
 * and sendServiceAction tells PlayerService to stop or skip.
 */
package com.dalteno.sambaplayer.player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalteno.sambaplayer.DatabaseHelper;
import com.dalteno.sambaplayer.Formatter;
import com.dalteno.sambaplayer.PlaybackProgress;

import java.util.ArrayList;

public class Playlist {
    
    public static final String TAG = Playlist.class.getSimpleName();

    private Context context;
    private PlaybackProgress settings;
    private SQLiteDatabase database;
    /**
     * List order is playlist order; saveToDatabase writes this order back to the playitem table.
     */
    ArrayList<PlaylistItem> items;
    static Playlist instance;
    /**
     * Set when loading; the methods shown find the current item by scanning for status 1 rather
     * than reading this field.
     */
    int currentIndex;
    
    private Playlist(Context context) {
        this.context = context;
        settings = PlaybackProgress.getInstance(context);
        database = DatabaseHelper.getDatabase(context);
    }

    /**
     * Holds the application context rather than the caller's, so a passed Activity is not kept
     * alive; the database is read only when the instance is first created.
     */
    public static Playlist getInstance(Context context) {
        if (instance == null) {
            instance = new Playlist(context.getApplicationContext());
            instance.loadFromDatabase();
        }
        return instance;
    }

    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    
    int getCurrentIndex() {
        return currentIndex;
    }

    
    /**
     * Empties memory and all four tables. setCurrentTrack(-1) then finds no current item and only
     * resets the progress and broadcasts the change.
     */
    public void clearPlaylist(boolean broadcastStop) {
        items.clear();
        database.delete("playitem", null, null);
        database.delete("track", null, null);
        database.delete("smbtrack", null, null);
        database.delete("localtrack", null, null);
        setCurrentTrack(-1, true);
        if (broadcastStop) sendServiceAction("com.dalteno.sambaplayer.ACTION_STOP");
    }

    public void resetPositions() {
        for (PlaylistItem item: items) {
            item.setPosition(-1L);
        }
    }
    
    /**
     * Rows that fail to build an item are skipped instead of aborting the load. If several rows
     * have status 1, the last one becomes current; if none has, nextTrack picks one (index 0 in
     * order mode) and stores it as current.
     */
    private void loadFromDatabase() {
        Cursor c = database.query("viewplaylist", null, null, null, null, null, null, null);
        items = new ArrayList<>();
        int iCurrentIndex = -1;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            try {
                PlaylistItem item = new PlaylistItem(c);
                items.add(item);
                if (item.status == 1) {
                    iCurrentIndex = items.size() - 1;
                }
            } catch (RuntimeException r) {
                Log.e(TAG,"Error loading playlist item from DB! Will be omitted.");
            }
            
            c.moveToNext();
        }
        c.close();
        if (iCurrentIndex == -1) iCurrentIndex = nextTrack();
        if (iCurrentIndex >= 0 ) {
            setCurrentIndex(iCurrentIndex);
            getCurrentTrack().setCurrent(true);
        }
    }

    /**
     * Rewrites the whole playitem table in one transaction, so order and shuffle values are saved
     * together; the track tables are left as they are.
     */
    public void saveToDatabase() {
        database.beginTransaction();
        database.delete("playitem", null, null);
        for (PlaylistItem item : items) {
            item.insert(database);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    
    /**
     * Returns true when nothing was current before the append and the list is now non-empty, i.e.
     * there is now something to play that nothing had selected.
     */
    public boolean appendTracks(ArrayList<DownloadRequest> requests) {
        int currentIndex = findPlayingIndex();
        database.beginTransaction();
        for (DownloadRequest item : requests) {
            PlaylistItem newItem = new PlaylistItem(item);
            items.add(newItem);
            newItem.insert(database);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return (getCount() > 0 && currentIndex == -1);
    }

    /**
     * Inserts right after the current item, keeping the requests' order: with the current at 3,
     * new items land at 4, 5 and so on. With no current item, startIndex is 0 and they go to the
     * front.
     */
    public boolean insertTracks(ArrayList<DownloadRequest> requests) {
        int currentIndex = findPlayingIndex();
        int startIndex = currentIndex + 1;
        database.beginTransaction();
        for (DownloadRequest current : requests) {
            PlaylistItem newItem = new PlaylistItem(current);
            items.add(startIndex, newItem);
            newItem.insert(database);
            ++startIndex;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return (getCount() > 0 && currentIndex == -1);
    }

    // item status: 0 unplayed, 1 current, 2 played
    public void setCurrentTrack(int position, boolean markOldPlayed) {
        int oldIndex = findPlayingIndex();
        if (oldIndex != -1) {
            items.get(oldIndex).status = markOldPlayed ? 2 : 0;
            items.get(oldIndex).update(database);
        }
        if (position != -1 && position < getCount()) {
            PlaylistItem current = items.get(position);
            current.status = 1;
            current.update(database);
            current.getRequest().setCurrent(true);
        }
        settings.setPosition(0, true);
        settings.setDuration(0, true);
        // duration will be refreshed onPrepared
        android.support.v4.a.c.a(context).a(new Intent("com.dalteno.sambaplayer.BROADCAST_PLAY_TRACK"));
    }

    public int findPlayingIndex() {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (items.get(i).status == 1) {
                return i;
            }
        }
        return -1;
    }

    public DownloadRequest getCurrentTrack() {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (items.get(i).status == 1) {
                return items.get(i).getRequest();
            }
        }
        return null;
    }

    /**
     * Compares the request by reference, so only the current item's own request object refreshes
     * listeners and the notification.
     */
    public void notifyTrackUpdated(final DownloadRequest request) {
        int current = findPlayingIndex();
        if (current != -1 && getItemAt(current).request == request) {
            android.support.v4.a.c.a(context).a(new Intent("com.dalteno.sambaplayer.BROADCAST_PLAY_TRACK"));
            sendServiceAction("com.dalteno.sambaplayer.ACTION_UPDATE_NOTIFICATION");
        }
    }

    
    
    public int getCount() {
        return items.size();
    }
    
    /**
     * Toggle and forward repeat mark every non-current item unplayed; backward repeat marks them
     * played so previousTrack has a new order to walk back through.
     */
    private enum ShuffleReason {
        SHUFFLE_TOGGLE,
        SHUFFLE_FWD_REPEAT,
        SHUFFLE_BWD_REPEAT
    }
    
    /**
     * Picks the unplayed item with the lowest shuffleOrder; the strict comparison keeps the
     * earlier item on a tie, and -1 means none is unplayed.
     */
    private int findNextUnplayedIndex() {
        int count = getCount();
        int bestIndex = -1;
        if ( count > 0) {
            PlaylistItem bestItem =null;
            for (int i=0; i < count; ++i) {
                PlaylistItem item = items.get(i);
                if ( item.status == 0
                    && (bestItem == null || item.shuffleOrder < bestItem.shuffleOrder) ) {
                        bestItem = item;
                        bestIndex = i;
                    }
               }
        }
        return bestIndex;
    }
    /**
     * nextTrack takes unplayed items in rising shuffleOrder, so the played item with the highest
     * value is the one played most recently in this round, and previousTrack retraces the shuffle
     * history.
     */
    private int findPreviousUnplayedIndex() {
        int count = getCount();
        int bestIndex = -1;
        if ( count > 0) {
            PlaylistItem bestItem =null;
            for (int i=0; i < count; ++i) {
                PlaylistItem item = items.get(i);
                if ( item.status == 2 
                    && (bestItem == null || item.shuffleOrder > bestItem.shuffleOrder) ) {
                        bestItem = item;
                        bestIndex = i;
                    }
               }
        }
        return bestIndex;
    }

    
    public void toggleShuffle() {
        reshuffle(ShuffleReason.SHUFFLE_TOGGLE);
    }
    
    /**
     * Every item, the current one included, gets a new random shuffleOrder, and the list is saved;
     * the current item keeps status 1.
     */
    private void reshuffle(ShuffleReason reason) {
        Log.d(TAG,"Reshuffling playlist: "+reason+".");
        int count = getCount();
        if (count > 0) {
            for (int i=0; i<count; ++i) {
                PlaylistItem item = items.get(i);
                switch (reason) {
                case SHUFFLE_TOGGLE: {
                    if (item.status != 1) {
                        item.status = 0;
                    }
                    break;
                }
                case SHUFFLE_FWD_REPEAT: {
                    if (item.status != 1) {
                        item.status = 0;
                    }
                    break;
                }
                case SHUFFLE_BWD_REPEAT: {
                    if (item.status != 1) {
                        item.status = 2;
                    }
                    break;
                }
                }
                item.shuffleOrder = Math.random();
            }
            saveToDatabase();
        }
    }

    /**
     * In order mode it steps back one and wraps to the last item only with repeat: count 5 and
     * current 0 gives -1, then 4. With no current item the step gives -2, so it becomes 4 with
     * repeat and -1 without. The old current item is marked unplayed, so shuffle mode can pick it
     * again going forward.
     */
    public int previousTrack() {
        int count = getCount();
        int index = -1;
        if ( count > 0) {
            if (settings.isShuffle()) {
                index = findPreviousUnplayedIndex();
                if (index < 0 && settings.isRepeat()) {
                    reshuffle(ShuffleReason.SHUFFLE_BWD_REPEAT);
                    index = findPreviousUnplayedIndex();
                }
            } else {
                index = findPlayingIndex();
                --index;
                if (index < 0 && settings.isRepeat()) {
                    index = count - 1;
                }
            }
            if (index < 0 || index >= getCount()) {
                index = -1;
            }
            if (index != -1) {
                setCurrentTrack(index, false);
            }
        }
        return index;
      }
    
    /**
     * In order mode, no current item gives -1 + 1 = 0, so the first call starts at the top; count
     * 3 and current 2 gives 3, wrapped to 0 only with repeat. In shuffle mode with a single item,
     * reshuffling keeps it current and leaves nothing unplayed, so the result is -1.
     */
    public int nextTrack() {
        int index = -1;
        if (getCount() > 0) {
            if (settings.isShuffle()) {
                index = findNextUnplayedIndex();
                if (index < 0 && settings.isRepeat()) {
                    reshuffle(ShuffleReason.SHUFFLE_FWD_REPEAT);
                    index = findNextUnplayedIndex();
                }
            } else {
                index = findPlayingIndex();
                ++index;
                if (index >= getCount() && settings.isRepeat()) {
                    index = 0;
                }
            }
            if (index < 0 || index >= getCount()) {
                index = -1;
            }
            if (index != -1) {
                setCurrentTrack(index, true);
            }
        }
        return index;
    }

    
    public PlaylistItem getItemAt(int index) {
        if (index != -1 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    /**
     * A single pass moves each flagged item that follows an unflagged one up one slot, so a run of
     * flagged items shifts up one: [F,T,T] becomes [T,T,F]. Returns the lowest index a flagged
     * item moved to, or -1 if nothing moved.
     */
    public int moveFlaggedToFront() {
        int count = getCount();
        int newPos = count;
        // from 1..end
        for (int i=1; i<count; ++i) {
            if (items.get(i).flagged && !items.get(i-1).flagged) {
                // swap items i-1 and i
                PlaylistItem temp = items.get(i);
                items.set(i,items.get(i-1));
                items.set(i-1,temp);
                if (i-1<newPos) newPos = i-1; 
            }
        }
        return (newPos == count)?-1:newPos;
    }
    
    /**
     * Mirror of moveFlaggedToFront, moving flagged items down one slot and returning the highest
     * index reached or -1. A target is always at least 1, so 0 can stand for no move.
     */
    public int moveFlaggedToBack() {
        int count = getCount();
        int newPos = 0;
        // from end-1..0
        for (int i=count-2; i>=0; --i) {
            if (items.get(i).flagged && !items.get(i+1).flagged) {
                // swap items i and i+1
                PlaylistItem temp = items.get(i);
                items.set(i,items.get(i+1));
                items.set(i+1,temp);
                if (i+1>newPos) newPos = i+1; 
            }
        }
        return (newPos == 0)?-1:newPos;
    }

    /**
     * Gathers all flagged items into one block right after the leading flagged run, keeping their
     * relative order, by bubbling each one up to pos. [T,F,T,F,T] gives pos 1, then [T,T,F,F,T],
     * then [T,T,T,F,F]. Returns whether anything moved.
     */
    public boolean groupFlaggedForward() {
        boolean changed=false;
        int count = getCount();
        // find first unflagged item: 
        int pos=0;
        while (pos<count && items.get(pos).flagged) ++pos;
        for (int src=pos+1; src<count; ++src) {
            if (items.get(src).flagged) {
                // shift all items between src and dst up one slot
                for (int i=src; i>pos; --i) {
                    PlaylistItem temp = items.get(i);
                    items.set(i,items.get(i-1));
                    items.set(i-1,temp);
                    changed = true;
                }
                ++pos;
            }
        }
      return changed;
    }

    /**
     * Mirror of groupFlaggedForward, collecting flagged items into a block just before the
     * trailing flagged run.
     */
    public boolean groupFlaggedBackward() {
        boolean changed=false;
        int count = getCount();
        // find last unflagged item: 
        int pos=count-1;
        while (pos>=0 && items.get(pos).flagged) --pos;
        for (int src=pos-1; src>=0; --src) {
            if (items.get(src).flagged) {
                // shift all items between src and dst down one slot
                for (int i=src; i<pos; ++i) {
                    PlaylistItem temp = items.get(i);
                    items.set(i,items.get(i+1));
                    items.set(i+1,temp);
                    changed = true;
                }
                --pos;
            }
        }
      return changed;
    }

    
    public void removeFlagged() {
        boolean needFixing = false;
        int fixingIndex = -1;
        // Walks backwards so removals never shift indexes still to be visited; a removal before
        // fixingIndex shifts that item down one.
        for (int i=getCount()-1; i>=0; --i) {
            if (items.get(i).flagged) {
                PlaylistItem removed = items.remove(i);
                removed.delete(database);
                if (removed.status == 1) {
                    needFixing = true;
                }
                if (fixingIndex != -1) {
                    --fixingIndex;
                }
            } else {
                if (needFixing && fixingIndex == -1) {
                    // first unflagged item before the current track
                    fixingIndex = i;
                }
            }
        }
        // If the current item was removed, the nearest kept item before it becomes current and is
        // marked played, and ACTION_NEXT_OR_STOP makes the service advance past it. [A, B current
        // and flagged, C] makes A current, then C. With no kept item before it, fixingIndex stays
        // -1, no item is current, and order mode restarts at index 0.
        if (needFixing) {
            setCurrentTrack(fixingIndex, true);
            sendServiceAction("com.dalteno.sambaplayer.ACTION_NEXT_OR_STOP");
        }
    }

    
    /**
     * startService creates PlayerService if it is not running, then delivers the action to its
     * onStartCommand.
     */
    void sendServiceAction(String action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Every item whose request id matches is updated; the result comes from the last match, and
     * false means there was none.
     */
    public boolean updateDownloadProgress(long downloaded, long fileId) {
        boolean result = false;
        for (PlaylistItem item: items) {
            if (item.request.id == fileId) {
                result = item.request.updateProgress(downloaded);
            }
        }
        return result;
    }

    /**
     * forceAll queues every item, otherwise only flagged ones. The downloader service is started
     * once, after all requests are queued, and only if at least one was.
     */
    public void queueDownloads(boolean forceAll) {
        int count = 0;
        for (PlaylistItem item: items) {
            if ( forceAll || item.flagged) {
                Log.d(TAG,"Requesting download: "+item.request.name+" "+ Formatter.formatSize(item.request.size));
                DownloaderService.requestDownload(item.request);
                ++count;
            }
        }
        if (count > 0) {
            Intent intent = new Intent(context,DownloaderService.class);
            intent.setAction("com.dalteno.sambaplayer.ACTION_DOWNLOAD_NEW");
            context.startService(intent);
        }
    }
    
}

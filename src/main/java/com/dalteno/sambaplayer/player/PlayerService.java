/*
 * Plays the current playlist track in the background as an Android service that other components
 * drive only through startService intents. onStartCommand maps custom actions and media-button key
 * presses onto togglePlayPause, skipToNext, previousOrRestart, seekTo, loadTrack and the stop
 * methods. loadTrack releases any existing player and asks the current DownloadRequest for a new
 * TrackPlayer. The MediaPlayer callbacks onPrepared, onSeekComplete, onCompletion and onError then
 * move the numeric state kept in the shared PlaybackState and PlaybackProgress objects. Wake and
 * wifi locks, the noisy-audio receiver and foreground status are taken when playback starts and
 * dropped when it pauses or stops.
 */
package com.dalteno.sambaplayer.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sbstrm.appirater.Appirater;
import com.dalteno.sambaplayer.PlaybackProgress;
import com.dalteno.sambaplayer.PlaybackState;
import com.dalteno.sambaplayer.R;

public class PlayerService extends Service 
    implements
        MediaPlayer.OnCompletionListener, 
        MediaPlayer.OnErrorListener, 
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener 
{

    public static final String TAG = PlayerService.class.getSimpleName();
    Playlist playlist;
    PlaybackProgress progress;
    PlaybackState playbackState = null;
    /**
     * Null until the first successful loadTrack, and again after onDestroy. startPlayback,
     * pausePlayback, seekTo and previousOrRestart use it without a null check, so they rely on the
     * state only reaching 2, 3, 6 or 8 after a player was created.
     */
    TrackPlayer mediaPlayer;
    /**
     * Tracks registration because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered; registerNoisyReceiver and unregisterNoisyReceiver check it
     * so repeated calls are harmless.
     */
    private boolean receiverRegistered;

    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Registered only while a track is loading or playing, so an output change such as unplugging
     * headphones pauses playback instead of switching sound to the speaker.
     */
    BroadcastReceiver noisyReceiver = new BroadcastReceiver( ) {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"Audio becoming noisy!");
            pausePlayback();
        }
    };
    
    /**
     * Created once in onCreate: a partial CPU wake lock and a full wifi lock keep a network stream
     * going while the screen is off.
     */
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;

    /**
     * Uses notification id 1, the same id updateNotification posts and cancels, so there is only
     * ever one playback notification. stopForeground(false) leaves that notification in place, and
     * updateNotification then refreshes it or removes it.
     */
    public void setForegroundState(boolean foreground) {
        if (foreground) {
            startForeground(1, playbackState.getNotification());
        } else {
            stopForeground(false);
            updateNotification();
        }
    }

    /**
     * Checks isHeld before each acquire or release because wake locks are reference counted by
     * default: two acquires would need two releases. This makes the method safe to call on every
     * state change, e.g. startPlayback after loadTrack already took the locks.
     */
    void setWakeLocksHeld(boolean state) {
        Log.i(TAG,"Requesting Wake: "+(state?"ON":"OFF"));
        if (state) {
            if (!wakeLock.isHeld()) {
                Log.i(TAG,"Acquire CPU Lock...");
                wakeLock.acquire();
                Log.i(TAG,"CPU Lock " + (wakeLock.isHeld()?"acquired":"failed to acquire!"));
            } else {
                Log.i(TAG,"CPU Lock already held.");
            }
            if (wifiLock.isHeld()) {
                Log.i(TAG,"Wifi Lock already held.");
            } else {
                Log.i(TAG,"Acquire Wifi Lock...");
                wifiLock.acquire();
                Log.i(TAG,"Wifi Lock "+(wifiLock.isHeld()?"acquired":"failed to acquire!"));
            }
        } else {
            if (wakeLock.isHeld()) {
                Log.i(TAG,"Release CPU Lock...");
                wakeLock.release();
                Log.i(TAG,"CPU Lock " + (wakeLock.isHeld()?"failed to release!":"released"));
            } else {
                Log.i(TAG,"CPU Lock wasn't held.");
            }
            if (wifiLock.isHeld()) {
                Log.i(TAG,"Release Wifi Lock...");
                wifiLock.release();
                Log.i(TAG,"Wifi Lock " + (wifiLock.isHeld()?"failed to release!":"released"));
            } else {
                Log.i(TAG,"Wifi Lock wasn't held.");
            }
            
        }
        
    }
    
    
    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Copies the playlist's current track into playbackState first, so the notification always
     * shows the track the playlist now points at; a null notification from PlaybackState cancels
     * id 1.
     */
    private void updateNotification() {
        playbackState.setTrack(playlist.getCurrentTrack());
        Notification notification = playbackState.getNotification();
        if (notification != null) {
            Log.d(TAG,"updateNotification: 'notify'");
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
        } else {
            Log.d(TAG,"updateNotification: 'cancel'");
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        }
    }
        
    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; all control goes through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        Log.v(TAG,"onCreate()");
        playlist = Playlist.getInstance(this);
        progress = PlaybackProgress.getInstance(this);
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wifiLock = ((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        playbackState = PlaybackState.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Tears down in the reverse of what loadTrack and startPlayback set up: player,
        // notification state, receiver, audio focus, then the locks.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playbackState.release();
        unregisterNoisyReceiver();
        abandonAudioFocus();
        setWakeLocksHeld(false);
        Log.d(TAG,"destroying");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // switch to action
        String action = intent.getAction();
        // Every path returns START_NOT_STICKY, so if the system kills the service it is not
        // recreated without a new intent.
        if (action == null) {
            Log.e(TAG,"No action specified!");
            return START_NOT_STICKY;
        }
        Log.i(TAG,"onStartCommand: "+action);
        switch (intent.getAction()) {
            case "com.dalteno.sambaplayer.ACTION_UPDATE_NOTIFICATION": {
                // Refreshes only when the state is not 0, so no notification appears before
                // anything has been loaded.
                if (playbackState.getState() != 0) updateNotification();
                break;
            }
            case "com.dalteno.sambaplayer.ACTION_STOP": {
                stopPlayback();
                stopSelf();
                break;
            }
            case "com.dalteno.sambaplayer.ACTION_SEEK": {
                // A missing extra seeks to 0, the start of the track.
                int seek = intent.getIntExtra("com.dalteno.sambaplayer.playSeekTo", 0);
                seekTo(seek);
                break;
            }
            case "com.dalteno.sambaplayer.ACTION_LOAD": {
                loadTrack();
                break;
            }
            case Intent.ACTION_MEDIA_BUTTON: {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    Log.i(TAG,"Action media button: "+event.getKeyCode());
                    // Handling only ACTION_DOWN makes each press act once, since a button sends
                    // both a down and an up event.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            // Play, pause and play/pause all toggle, so a PLAY key while already
                            // playing pauses.
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                                togglePlayPause();
                                break;
                            }
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                                previousOrRestart();
                                break;
                            }
                            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                                skipToNext();
                                break;
                            }
                            case KeyEvent.KEYCODE_MEDIA_STOP: {
                                stopFromButton();
                                break;
                            }
                            default: {
                                Log.e(TAG,"Untreated button!");
                            }
                        }
                    }
                }
                break;
            }
            // Sent by Playlist.removeFlagged after the current track was removed. The saved
            // position is reset to 0 before branching; -1 means there is no next track, so the
            // service stops itself. A stopped or paused player stays stopped with the new track
            // shown, and a playing or loading one loads the new track.
            case "com.dalteno.sambaplayer.ACTION_NEXT_OR_STOP": {
                int index = playlist.nextTrack();
                progress.setPosition(0, true);
                if (index == -1) {
                    stopPlayback();
                    stopSelf();
                } else {
                    switch(playbackState.getState()) {
                        case 1:
                        case 2: {
                            stopPlayback();
                            updateNotification();
                            break;
                        }
                        case 3:
                        case 8: {
                            loadTrack();
                            break;
                        }
                        default: {
                            // do nothing
                            break;
                        }
                    }
                    
                }
                break;
            }
            default: {
                Log.e(TAG,"Action: "+intent.getAction()+" not supported!");
                return START_NOT_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    // playback states: 1 stopped, 2 paused, 3 playing, 6 seeking, 8 loading
    void togglePlayPause() {
        switch(playbackState.getState()) {
            case 3: {
                pausePlayback();
                break;
            } case 0:
              case 1: {
                if (playlist.getCurrentTrack() == null) {
                    playlist.nextTrack();
                } else {
                    pendingSeek = progress.getPosition();
                }
                loadTrack();
                break;
            } case 2: {
                startPlayback();
                break;
            } default: {
                // do nothing
            }
        }
    }
    
    /**
     * nextTrack moves the playlist first; -1 (the end without repeat) leaves player and state
     * unchanged. Stopped or paused players only show the new track, while playing, seeking or
     * loading ones load it at once.
     */
    void skipToNext() {
        if (-1 != playlist.nextTrack()) {
            switch(playbackState.getState()) {
                case 1:
                case 2: {
                    stopPlayback();
                    updateNotification();
                    break;
                }
                case 3:
                case 6: 
                case 8: { 
                    loadTrack(); 
                    break;
                }
                default: {
                    // do nothing
                }
            }
        }
    }

    void previousOrRestart() {
        int position;
        // Paused or playing reads the live player position; other states use the saved progress
        // position.
        switch(playbackState.getState()) {
            case 2:
            case 3: {
                position = mediaPlayer.getCurrentPosition();
                break;
            } 
            default: {
                position = progress.getPosition();
            }
        }
        // More than 5000 ms into the track restarts it: at 12000 ms it seeks to 0, at 3000 ms it
        // moves to the previous track, or restarts when there is none. In states 6 and 8 seekTo
        // does nothing.
        if (position > 5000) {
            seekTo(0);
        } else {
            if (-1 != playlist.previousTrack()) {
                switch(playbackState.getState()) {
                    case 1:
                    case 2: {
                        stopPlayback();
                        updateNotification();
                        break;
                    }
                    case 3:
                    case 6: 
                    case 8: { 
                        loadTrack(); 
                        break;
                    }
                    default: {
                        // do nothing
                    }
                }
            } else {
                seekTo(0);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG,"Error on MediaPlayer! [What: "+what+"; Extra: "+extra+"]");
        Toast.makeText(this, R.string.error_playing_track, Toast.LENGTH_LONG).show();
        Log.w(TAG,"Error is permanent. Stopping player.");
        setForegroundState(false);
        setWakeLocksHeld(false);
        unregisterNoisyReceiver();
        playbackState.setState(1, progress.getPosition());
        updateNotification();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.v(TAG,"onPrepared()");
        int duration = player.getDuration();
        progress.setDuration(duration, true);
        if (pendingSeek != 0) {
            player.seekTo(pendingSeek);
            playbackState.setState(6, pendingSeek);
        } else {
            if (resumeAfterSeek) {
                playbackState.setState(2, 0L);
                resumeAfterSeek = false;
            } else {
                startPlayback();
            }
        }
    }

    /**
     * pendingSeek holds the position in ms to apply once the new player is prepared, 0 meaning
     * none; onSeekComplete clears it. resumeAfterSeek set to true means the pending prepare or
     * seek must end in the paused state instead of playing.
     */
    int pendingSeek;
    boolean resumeAfterSeek;
        
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.v(TAG, "onSeekComplete()");
        if (pendingSeek != 0 ) {
            if (resumeAfterSeek) {
                playbackState.setState(2, pendingSeek);
                resumeAfterSeek = false;
            } else {
                startPlayback();
            }
            pendingSeek = 0;
        } else {
            if (resumeAfterSeek) {
                pausePlayback();
                resumeAfterSeek = false;
            } else {
                startPlayback();
            }
        }
    }
    
    void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A listener exists only after focus was granted, so without one there is nothing to give
        // back.
        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * pausedByFocusLoss marks a pause caused by a transient focus loss, so regaining focus resumes
     * only that pause and never one the user made. savedVolume is -1 when not ducked and otherwise
     * holds the volume from before ducking.
     */
    boolean pausedByFocusLoss = false;
    int savedVolume = -1;
    AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * The listener is built once and reused. If the system refuses focus the listener is dropped
     * and false is returned, and loadTrack then creates no player.
     */
    boolean requestAudioFocus() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Only playing or loading is paused; a paused or stopped player is left alone,
                    // so pausedByFocusLoss stays false.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && (playbackState.getState() == 3 || playbackState.getState() == 8)) {
                        pausedByFocusLoss = true;
                        pausePlayback();
                    }
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ) {
                        // lower volume to about 50%
                        if (savedVolume == -1) {
                            // Halves the device's music stream volume, e.g. 14 to 7. Saving only
                            // when savedVolume is -1 keeps repeated duck events from halving it
                            // again, and AUDIOFOCUS_GAIN restores the saved value.
                            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume / 2, 0);
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN ) {
                        // restore saved volume
                        if (savedVolume != -1) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                            savedVolume = -1;
                        }
                        // reinitialize playback, if it was paused due to temporary loss of focus
                        if (pausedByFocusLoss) {
                            pausedByFocusLoss = false;
                            startPlayback();
                        }                        
                    }
                    else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ) {
                       // A permanent loss stops playback without releasing the player or the focus
                       // listener.
                       stopPlayback();
                    }
                }
            };
        }
        // AUDIOFOCUS_GAIN(1) - request audio focus for an unknown duration (ex. audio playback)
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
            focusListener = null;
        }
        return (focusListener != null);
    }
    
    /**
     * Main methods
     */

    private void loadTrack() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        StringBuilder errorMessage = new StringBuilder();
        if (requestAudioFocus()) {
            DownloadRequest request = playlist.getCurrentTrack();
            if (request != null) {
                mediaPlayer = request.createPlayer(this, errorMessage);
                if (mediaPlayer != null) {
                    setWakeLocksHeld(true);
                    registerNoisyReceiver();
                    playbackState.setActive(true);
                    playbackState.setTrack(request);
                    playbackState.setState(8, pendingSeek);
                } else {
                    if (errorMessage.length() > 0) {
                        Toast.makeText(this, errorMessage.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.error_playing_track, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        
        if (mediaPlayer == null) {
            stopPlayback(); 
            stopSelf();
        }
    }

    /**
     * Needs a prepared player; it is called from onPrepared, onSeekComplete, the paused state and
     * focus regain. The state and the foreground notification are set before start() so the
     * notification reflects playing.
     */
    private void startPlayback() {
        Log.v(TAG,"play() in state: "+playbackState.getStateName());
        setWakeLocksHeld(true);
        registerNoisyReceiver();
        playbackState.setState(3, mediaPlayer.getCurrentPosition());
        setForegroundState(true);
        mediaPlayer.start();
    }

    private void pausePlayback() {
        Log.v(TAG,"pause() in state: "+playbackState.getStateName());
        // Read before pause() and saved to progress, so a later togglePlayPause from a stopped
        // state resumes here. While loading (8) the player is not prepared: the pending seek is
        // the position, and onPrepared ends paused instead of starting.
        boolean loading = playbackState.getState() == 8;
        int position = loading ? pendingSeek : mediaPlayer.getCurrentPosition();
        setWakeLocksHeld(false);
        unregisterNoisyReceiver();
        playbackState.setState(2, position);
        setForegroundState(false);
        progress.setPosition(position, true);
        if (loading) {
            resumeAfterSeek = true;
        } else {
            mediaPlayer.pause();
        }
    }

    /**
     * Paused seeks set resumeAfterSeek so onSeekComplete pauses again, while playing seeks resume
     * playback. With no active player (0 or 1) only the saved position changes, and the next load
     * resumes there. During seeking or loading the request is dropped.
     */
    public void seekTo(int position) {
        Log.v(TAG,"actionSeek() in state: "+playbackState.getStateName());
        switch (playbackState.getState()) {
            case 2: {
                resumeAfterSeek = true;
                mediaPlayer.seekTo(position);
                playbackState.setState(6, position);
                break;
            }
            case 3: {
                resumeAfterSeek = false;
                mediaPlayer.seekTo(position);
                playbackState.setState(6, position);
                break;
            }
            case 0:
            case 1: {
                progress.setPosition(position, true);
                playbackState.setState(playbackState.getState(), position);
                break;
            } default: {
                // do nothing
            }
        }
    }
    
    /**
     * Saves the live position only while playing, so a later play resumes where the user stopped.
     * State 0 has nothing to stop, but the service still ends.
     */
    private void stopFromButton() {
        Log.v(TAG,"buttonStop() in state: "+playbackState.getStateName());
        switch (playbackState.getState()) {
            case 3: {
                progress.setPosition(mediaPlayer.getCurrentPosition(), true);
                stopPlayback();
                break;
            }
            case 0: {
                break;
            }
            default: {
                stopPlayback();
                break;
            }
        }
        stopSelf();
    }

    
    /**
     * mediaPlayer can be null here, e.g. when loadTrack failed. The player is stopped but kept
     * allocated, and the state records the saved progress position, not the live one. Audio focus
     * is not abandoned here.
     */
    private void stopPlayback() {
        Log.v(TAG,"stop() in state: "+playbackState.getStateName());
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        unregisterNoisyReceiver();
        playbackState.setState(1, progress.getPosition());
        setForegroundState(false);
        setWakeLocksHeld(false);
    }



    @Override
    public void onCompletion(MediaPlayer mp) {
        Appirater.a(getApplicationContext()).a();
        Log.v(TAG,"onCompletion()");
        // The position is reset before advancing so the next track, or a later replay, starts at
        // 0; nextTrack also marks the finished track as played.
        progress.setPosition(0, true);
        
        if (-1 != playlist.nextTrack()) {
            loadTrack();
        } else {
            stopPlayback();
        }
    }

}

/*
 * Plays audio URLs through one shared MediaPlayer held by a process-wide singleton, and can step
 * through a playlist of URLs. prepareAsync resets the player and starts loading. The MediaPlayer
 * callbacks then update the isLoading and isPrepared flags and notify the single
 * MediaPlayerListener. When a context has been set, they also broadcast an action intent whose
 * "action" extra is "ready" or "auto_next". On completion, next() moves to the following playlist
 * entry by calling prepareAsync again. A phone-state listener registered in the constructor pauses
 * playback while a call rings and resumes it when the line goes idle.
 */
package com.obvizo.v2.utils.media;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

public class SoundManager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    /**
     * Set only when a ringing call paused playback that was running, so the idle state resumes
     * only what the call interrupted and never starts a player that was already paused before the
     * call.
     */
    private boolean                                        isPlayed                                      = false;

    private MediaPlayer                                    mp;

    /**
     * Last URL passed to prepareAsync; it stays set after reset, stop and errors, so the String
     * overloads of isPlaying and isPrepared also check the flags.
     */
    public String                                          dataSource;

    /**
     * True from prepareAsync until onPrepared, a buffering-end info or an error; while it is true,
     * isPlaying() reports false even if the player is running.
     */
    private boolean                                        isLoading;

    /**
     * Set in onPrepared and cleared by stop, reset and onError.
     */
    private boolean                                        isPrepared;

    private static SoundManager                            instance;

    private static final String                            TAG                                           = SoundManager.class.getSimpleName();

    private MediaPlayerListener                            listener;

    /**
     * Held by reference, so later changes the caller makes to the same list are seen by next().
     */
    private ArrayList<String>                              mPlayList                                     = null;
    /**
     * Index of dataSource in mPlayList, or -1 while nothing has matched; next() will not advance
     * while it is -1.
     */
    private int                                            mDataSourcePositionInPlayList                 = -1;

    private Context                                        mAppContext                                   = null;

    /**
     * onReadyToPlay is raised from onPrepared and the buffering calls from onInfo. onError
     * receives text such as "[Player error] Server died [Extra] Timed out".
     */
    public interface MediaPlayerListener {
        void onReadyToPlay();

        void onBufferingStart();

        void onBufferingEnd();

        void onError(String error);
    }

    /**
     * The first call builds the MediaPlayer and registers the phone listener, so
     * GBApplication.getAppContext() must already return a context at that point.
     */
    public static synchronized SoundManager instance() {
        if (SoundManager.instance == null) {
            SoundManager.instance = new SoundManager();
        }
        return SoundManager.instance;
    }

    public void setMediaPlayerListener(final MediaPlayerListener l) {
        listener = l;
    }

    /**
     * Used only to send the "ready" and "auto_next" broadcasts; while it is null, those broadcasts
     * are skipped.
     */
    public void setContext(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * All five player callbacks are routed back to this object, so flag updates and notifications
     * happen in the override methods below.
     */
    private SoundManager() {
        mp = new MediaPlayer();
        mp.setOnErrorListener(this);
        mp.setOnInfoListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnCompletionListener(this);
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    GBLog.i(TAG, "CALL_STATE_RINGING");
                    if (mp.isPlaying()) {
                        isPlayed = true;
                        mp.pause();
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    GBLog.i(TAG, "CALL_STATE_IDLE");
                    if (isPlayed) {
                        isPlayed = false;
                        mp.start();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    GBLog.i(TAG, "CALL_STATE_IDLE");
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // Without a telephony service, call handling is not registered, but playback still works.
        TelephonyManager mgr = (TelephonyManager) GBApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Resets first so the player returns to idle and accepts a new source whatever its current
     * state; loading then finishes in onPrepared or onError. If setDataSource or prepareAsync
     * throws, the error is only logged and isLoading keeps its previous value. The playlist scan
     * keeps the last match: for [a, b, a] and url a, the position becomes 2. If nothing matches,
     * the previous position stays.
     */
    public void prepareAsync(final String url) {
        mp.reset();
        try {
            dataSource = url;
            mp.setDataSource(dataSource);
            mp.prepareAsync();
            isLoading = true;
            if (mPlayList != null && mPlayList.size() != 0) {
                for (int i = 0; i < mPlayList.size(); i++) {
                    if (mPlayList.get(i) != null && mPlayList.get(i).equals(dataSource)) {
                        mDataSourcePositionInPlayList = i;
                    }
                }
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while preparing sound at url " + url, e);
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setPlayList(ArrayList<String> array) {
        mPlayList = array;
    }

    public void pause() {
        mp.pause();
        GBLog.v(TAG, "pause");
    }

    public void stop() {
        isPrepared = false;
        if (dataSource.contains("rtsp://")) {
            mp.reset();
        } else {
            mp.stop();
        }

        GBLog.v(TAG, "stop");
    }

    public void reset() {
        isPrepared = false;
        mp.reset();
        GBLog.e(TAG, "reset");
    }

    /**
     * Advances only when the current source was found in the playlist and is not its last entry.
     * With three entries at position 1, it prepares entry 2; at position 2 or -1, it stops the
     * player instead. The new entry is only prepared, not started.
     */
    public void next() {
        if (mPlayList != null && mDataSourcePositionInPlayList != -1 && mDataSourcePositionInPlayList < mPlayList.size() - 1) {
            mDataSourcePositionInPlayList++;
            prepareAsync(mPlayList.get(mDataSourcePositionInPlayList));
        } else
            mp.stop();

    }

    /**
     * Reports false while buffering, so callers see a loading stream as not playing.
     */
    public boolean isPlaying() {
        boolean isPlaying = mp.isPlaying() && !isLoading;
        GBLog.v(TAG, "isPlaying? " + isPlaying);
        return isPlaying;
    }

    public boolean isPlaying(String pDatasource) {
        boolean isPlaying = this.isPlaying() && dataSource != null && dataSource.equalsIgnoreCase(pDatasource);
        GBLog.v(TAG, "isPlaying " + pDatasource + "? " + isPlaying);
        return isPlaying;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isPrepared(String pDatasource) {
        return isPrepared && dataSource != null && dataSource.equalsIgnoreCase(pDatasource);
    }

    public void start() {
        mp.start();
    }

    public void seekTo(final int position) {
        mp.seekTo(position);
    }

    /**
     * Milliseconds from the player, widened to long.
     */
    public long getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    public int getDataSourcePositionInPlayList() {
        return mDataSourcePositionInPlayList;
    }

    public int getDuration() {
        return mp.getDuration();
    }

    /**
     * Only buffering start and end change state; every other code is just logged. Returning true
     * marks the info as handled.
     */
    @Override
    public boolean onInfo(final MediaPlayer player, final int what, final int extra) {
        String info;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                info = "Bad interleaving";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                isLoading = false;
                listener.onBufferingEnd();
                info = "Buffering end";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                isLoading = true;
                listener.onBufferingStart();
                info = "Buffering start";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                info = "Metadata update";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                info = "Not seekable";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                info = "Video rendering start";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                info = "Video track lagging";
                break;
            default:
                info = "Unknown";
                break;
        }
        GBLog.i(TAG, "[Player info] " + info);
        return true;
    }

    /**
     * Maps the error code and the extra code to text, clears both flags and resets the player to
     * idle, so the source must be prepared again. Returning true tells MediaPlayer the error was
     * handled, so onCompletion is not called afterwards.
     */
    @Override
    public boolean onError(final MediaPlayer player, final int what, final int extra) {
        isLoading = false;
        isPrepared = false;
        String error;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error = "Server died";
                break;
            default:
                error = "Unknown";
                break;
        }
        String extraString;
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                extraString = "Error IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                extraString = "Malformed";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                extraString = "Unsupported";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                extraString = "Timed out";
                break;
            default:
                extraString = "Unknown";
                break;
        }
        String errorString = "[Player error] " + error + " [Extra] " + extraString;
        mp.reset();

        if (listener != null) {
            listener.onError(errorString);
        }
        GBLog.e(TAG, errorString);
        return true;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer player, final int percent) {
        GBLog.v(TAG, "Buffering update " + percent);
    }

    /**
     * Playback does not start here; the listener or the receiver of the "ready" broadcast must
     * call start().
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isLoading = false;
        isPrepared = true;

        if (listener != null)
            listener.onReadyToPlay();

        GBLog.v(TAG, "On prepared");
        if (mAppContext != null) {
            Intent nextIntent = new Intent("com.obvizo.v2.utils.media.soundmanager.action");
            nextIntent.putExtra("action", "ready");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code
            // and action, so each send carries a fresh intent; failures to send are ignored.
            PendingIntent newNextPendingIntent = PendingIntent.getBroadcast(mAppContext, 2, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                newNextPendingIntent.send();
            } catch (Exception e) {
            }
        }

    }

    /**
     * next() runs before "auto_next" is broadcast, so by the time receivers get it, the following
     * entry is already loading or the player has stopped at the end of the list.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        GBLog.v(TAG, "On completion");
        next();

        if (mAppContext != null) {
            Intent nextIntent = new Intent("com.obvizo.v2.utils.media.soundmanager.action");
            nextIntent.putExtra("action", "auto_next");
            PendingIntent newNextPendingIntent = PendingIntent.getBroadcast(mAppContext, 2, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                newNextPendingIntent.send();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Base fragment for a live audio stream screen that plays one stream URL through the shared
 * SoundManager and, while resumed, checks once a minute whether the live is within its schedule.
 * Settings come from the section settings or, for plugins, from a Properties object. Only the
 * plugin flag and the description flag are stored in the arguments; the scheduling fields are read
 * again from Settings when the arguments are recovered. Subclasses draw the screen through
 * refreshUI, manageIsLiveUI and enablePlayButton, which this class calls after playback changes,
 * player callbacks and each schedule check.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.media.SoundManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LiveClassic extends SimpleNavbarFragment implements SoundManager.MediaPlayerListener {

    private static final String TAG = LiveClassic.class.getSimpleName();
    protected static int FADE_IN_TIME = 100;
    /**
     * Matches an img tag in three groups: the text up to src=", the source URL, and the closing
     * quote.
     */
    protected final String IMR_SRC_PATTERN = "(<img.*?src=\")(.+?)(\")";
    protected boolean mIsFromPlugin = false;
    protected boolean mLiveOffDescriptionEnabled;

    /** settings scheduling **/
	protected boolean mSchedulingEnabled;
	private String mStartDate;
	private String mStartTime;
	private String mEndDate;
	private String mEndTime;
	private SettingsConstants.ScheduleFrequency mSchedulingFrequency;
	private String[] mSchedulingDayweek;
	private int mSchedulingDaymonth;
	
	/**
	 * The SoundManager is a shared instance, so isPlaying checks the URL to tell whether it is
	 * this stream that is playing.
	 */
	private SoundManager mp = SoundManager.instance();
	private String streamUrl;

    /** Constructor for GB apps **/
	public LiveClassic(){
    	super();
    	// Scheduling fields are not set here; recoverBundle loads them from Settings when the
    	// arguments mark the live as not coming from a plugin.
    	recoverBundle(getArguments());
    }
	
    /** Constructor for SA apps **/
	public LiveClassic(String pSectionId) {
        super(pSectionId, -1);
        
        // Description
        mLiveOffDescriptionEnabled = Settings.getGbsettingsSectionsLiveoffhtml(pSectionId);
        
        // Scheduling
        mSchedulingEnabled = Settings.getGbsettingsSectionsSchedulingEnabled(pSectionId);
        mStartDate = Settings.getGbsettingsSectionsSchedulingBeginningDate(pSectionId);
        mStartTime = Settings.getGbsettingsSectionsSchedulingBeginningHour(pSectionId);
        mEndDate = Settings.getGbsettingsSectionsSchedulingEndDate(pSectionId);
        mEndTime = Settings.getGbsettingsSectionsSchedulingEndHour(pSectionId);
        mSchedulingFrequency =  Settings.getGbsettingsSectionsSchedulingFrequency(pSectionId);
        mSchedulingDayweek = Settings.getGbsettingsSectionsSchedulingDayweek(pSectionId);
        mSchedulingDaymonth = Settings.getGbsettingsSectionsSchedulingDaymonth(pSectionId);
        
        saveBundle();
	}
	
    /** Constructor for plugin **/
	public LiveClassic(String pSectionId, Properties params) {
        super(pSectionId, -1);
        mIsFromPlugin = true;
        String value = params.getProperty("liveOffDescriptionHtmlEnabled", "false");
        // Only "true" or "1" turn the description on; any other value, including the default
        // "false", leaves it off.
        mLiveOffDescriptionEnabled  = value.contentEquals("true") || value.contentEquals("1");
        // Plugin lives have no schedule, so checkIfLiveIsOn returns true for them.
        mSchedulingEnabled = false;

        saveBundle();
	}

	@Override
	protected void recoverBundle(Bundle pArgs) {
		super.recoverBundle(pArgs);
		if(pArgs != null){
            mIsFromPlugin = pArgs.getBoolean("isFromPlugin", false);
            mLiveOffDescriptionEnabled = pArgs.getBoolean("liveOffDescriptionHtmlEnabled", false);

            // Scheduling is not saved in the bundle; for non-plugin lives it is read again from
            // Settings using mSectionId.
            if(!mIsFromPlugin){
            	mSchedulingEnabled = Settings.getGbsettingsSectionsSchedulingEnabled(mSectionId);
    	        mStartDate = Settings.getGbsettingsSectionsSchedulingBeginningDate(mSectionId);
    	        mStartTime = Settings.getGbsettingsSectionsSchedulingBeginningHour(mSectionId);
    	        mEndDate = Settings.getGbsettingsSectionsSchedulingEndDate(mSectionId);
    	        mEndTime = Settings.getGbsettingsSectionsSchedulingEndHour(mSectionId);
    	        mSchedulingFrequency =  Settings.getGbsettingsSectionsSchedulingFrequency(mSectionId);
    	        mSchedulingDayweek = Settings.getGbsettingsSectionsSchedulingDayweek(mSectionId);
    	        mSchedulingDaymonth = Settings.getGbsettingsSectionsSchedulingDaymonth(mSectionId);
            }
			
		}
	}

    protected void saveBundle() {
        Bundle lBundle = createOrGetBundle() ;
        lBundle.putBoolean("isFromPlugin", mIsFromPlugin);
        lBundle.putBoolean("liveOffDescriptionHtmlEnabled", mLiveOffDescriptionEnabled);

        setArguments(lBundle);
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSaveInstanceState) {
        View result = super.onCreateView(pInflater, pContainer, pSaveInstanceState);
        // Plugin screens always show the back button.
        showBackButton(mIsFromPlugin || mShowBackButton);

        // Read on each view creation; if it is null, play only logs a warning.
        streamUrl = Settings.getGbsettingsSectionsStreamurlandroid(mSectionId);
        return result;
    }

	@Override
	public void onStart() {
		// From here on, player callbacks such as onError, onReadyToPlay and the buffering events
		// are sent to this fragment.
		mp.setMediaPlayerListener(this);
		super.onStart();
	}
	
	protected boolean isPlaying() {
		return mp.isPlaying(streamUrl);
	}
	protected boolean isLoading() {
		return mp.isLoading();
	}
	
	protected void play() {
		if(streamUrl == null){
			GBLog.w(TAG, "No sound to play");
			return;
		}
		
		// A stream that is already prepared and not playing is resumed without reloading;
		// otherwise preparation starts, and onReadyToPlay calls play again, which then finds the
		// stream prepared and starts it.
		if(!mp.isPlaying() && mp.isPrepared(streamUrl))
			mp.start();
		else
			mp.prepareAsync(streamUrl);
		
		refreshUI();
	}

	protected void pause() {
		// The section setting chooses reset instead of stop when the buffer should not be kept
		// after stopping.
		if(Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
    		mp.reset();
		else
    		mp.stop();
		
		refreshUI();
	}
	
	protected abstract void refreshUI();
	protected abstract void manageIsLiveUI(boolean isLive);
	protected abstract void enablePlayButton(boolean enabled);
	
	/**
	 * Checks dt against a time-of-day window built on dt's own day with seconds zeroed; both
	 * bounds are exclusive.
	 */
	private boolean isDateBetween(Calendar dt, int hsStart, int msStart, int hsEnd, int msEnd) {
		boolean result = false;

		Calendar start = (Calendar) dt.clone();
        Calendar end = (Calendar) dt.clone();
        
		start.set(Calendar.HOUR_OF_DAY, hsStart);
		start.set(Calendar.MINUTE, msStart);
		start.set(Calendar.SECOND, 0);
		end.set(Calendar.HOUR_OF_DAY, hsEnd);
		end.set(Calendar.MINUTE, msEnd);
		end.set(Calendar.SECOND, 0);

		GBLog.d(TAG, String.format("Now %s Start %s End %s", dt, start, end));
		// If the ending hour is before the starting hour we shift the starting or ending day to take care of that
		if(start.after(end)){
			if(dt.before(end)){
				start.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				end.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		// TODO check if we need the after or before
		if (dt.after(start) && dt.before(end)) {
			result = true;
		}
		
		return result;
	}
	
	private boolean checkIfLiveIsOn() {
		// Without scheduling, or for a frequency not handled below, the live counts as on.
		boolean result = true;

		if (mSchedulingEnabled) {
			// Times must be "HH:mm"; hours and minutes are parsed separately.
			int hsStart = Integer.valueOf(mStartTime.split(":")[0]);
			int msStart = Integer.valueOf(mStartTime.split(":")[1]);
			int hsEnd = Integer.valueOf(mEndTime.split(":")[0]);
			int msEnd = Integer.valueOf(mEndTime.split(":")[1]);
			
			// now = Paris
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
			// In the morning part of an overnight slot, the slot began the day before
			Calendar slotDay = (Calendar) now.clone();
			// Compares minutes since midnight: a 22:00 to 02:00 slot gives 1320 > 120, and at
			// 01:00 now is 60 < 120, so slotDay becomes yesterday and the weekly and monthly
			// checks use the day the slot started.
			if (hsStart * 60 + msStart > hsEnd * 60 + msEnd && now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < hsEnd * 60 + msEnd) {
				slotDay.add(Calendar.DAY_OF_MONTH, -1);
			}

			switch (mSchedulingFrequency) {
			
			case SINGLE:
				/**
				 * Requires date and hour
				 */
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy'-'MM'-'dd' 'HH':'mm");
				// Start and end strings are read as Paris time; the comparisons with now use
				// absolute instants, so the device time zone does not change the result.
				formatter.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();

				try {
					start.setTime(formatter.parse(String.format("%s %s",
							mStartDate, mStartTime)));
					end.setTime(formatter.parse(String.format("%s %s", mEndDate,
							mEndTime)));

				} catch (ParseException e) {
					// If parsing fails, start and end keep a time taken just after now, so now is
					// not after start and the result is false.
					GBLog.e(TAG, "problem parsing date", e);
				}

				// If the ending hour is before the starting hour we increase the ending day to take care of that
				if(start.after(end)){
					// Only the end is pushed one day later.
					end.add(Calendar.DAY_OF_MONTH, 1);
				}

				// TODO check if we need the after or before
				if (now.after(start) && now.before(end)) {
					result = true;
				}
				else {
					result = false;
				}
				break;
				
			case DAILY:
				// Daily slots ignore the date and check only the time window.
				result = isDateBetween(now, hsStart,msStart, hsEnd, msEnd);
				break;
				
			case WEEKLY:
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the configured days must
				// use that numbering.
				int currentDay = slotDay.get(Calendar.DAY_OF_WEEK);
				result = false;
				for (String day : mSchedulingDayweek) {
					GBLog.d(TAG, day+" "+currentDay);
					if(Integer.valueOf(day) == currentDay){
						result = isDateBetween(now, hsStart,msStart, hsEnd, msEnd);
						break;
					}
				}
				break;
				
			case MONTHLY:
				GBLog.d(TAG, "Day month " + mSchedulingDaymonth +" "+now.get(Calendar.DAY_OF_MONTH));
				// Matches the configured day of month against slotDay: with day 15 and a 22:00 to
				// 02:00 slot, the live is still on at 01:00 on the 16th.
				result = slotDay.get(Calendar.DAY_OF_MONTH) == mSchedulingDaymonth && isDateBetween(now, hsStart,msStart, hsEnd, msEnd);

			}
		}
		return result;
	}
	

	@Override
	public void onError(String errorMessage) {
		// After a player error the play button is enabled again and the message is shown as a
		// short toast.
		enablePlayButton(true);
		Toast.makeText(GBApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
		refreshUI();
	}
	@Override
	public void onReadyToPlay() {
		// play now finds the stream prepared and starts it.
		play();
		refreshUI();
	}
	@Override
	public void onBufferingStart() {
		refreshUI();
	}
	@Override
	public void onBufferingEnd() {
		refreshUI();
	}

	Timer updateLiveTimer;
    /**
     * Bound to the thread that creates the fragment, so schedule checks posted from the timer
     * thread run there and can update views.
     */
    final Handler updateLiveHandler = new Handler();

    @Override
    public void onResume() {
    	updateLiveTimer = new Timer();
    	// Checks at once, then every 60000 ms (one minute); the timer thread only posts, and
    	// manageIsLiveUI runs on the handler's thread.
    	updateLiveTimer.schedule(new TimerTask() {
            public void run() {
            	updateLiveHandler.post(new Runnable() {
                    public void run() {
                        manageIsLiveUI(checkIfLiveIsOn());
                    }
                });
            }
        }, 0, 60000);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (updateLiveTimer != null) {
            // A cancelled Timer cannot be scheduled again, so onResume creates a new one each
            // time.
            updateLiveTimer.cancel();
            updateLiveTimer = null;
        }
        // Drops checks already posted but not yet run, so manageIsLiveUI is not called while
        // paused.
        updateLiveHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }
}

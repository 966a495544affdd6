package com.obvizo.v2.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.live.LivePlusRadioClassic;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.views.cells.LivePlusClassicCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the live plus player: the songs the radio played, oldest first, the one on air last.
 * The song on air has the play button; without history only that song is shown, and with no song
 * a single page holds the play button.
 */
public class LiveplusClassicInfosCellAdapter extends PagerAdapter {

	private final LivePlusRadioClassic mLiveFragment;
	private final int mPlayerColor;
	private final int mFontSize;
	private final Typeface mTypeface;
	private final boolean mHistoryEnabled;
	private final String mLiveDefaultThumb;

	private List<GBLivePlus> mItems = new ArrayList<GBLivePlus>();
	private LivePlusClassicCell mCurrentSongCell;
	private boolean mIsPlaying;
	private boolean mPlayerBusy;

	public LiveplusClassicInfosCellAdapter(LivePlusRadioClassic liveFragment, int playerColor, int fontSize, Typeface typeface, boolean historyEnabled, String liveDefaultThumb) {
		mLiveFragment = liveFragment;
		mPlayerColor = playerColor;
		mFontSize = fontSize;
		mTypeface = typeface;
		mHistoryEnabled = historyEnabled;
		mLiveDefaultThumb = liveDefaultThumb;
	}

	/**
	 * Takes the songs to show, oldest first
	 */
	public void refresh(List<GBLivePlus> items) {
		mItems = new ArrayList<GBLivePlus>(items);
	}

	/**
	 * Updates the player of the song on air
	 */
	public void refreshCurrentSongCellUI(boolean isPlaying, boolean playerBusy) {
		mIsPlaying = isPlaying;
		mPlayerBusy = playerBusy;
		if (mCurrentSongCell != null) {
			mCurrentSongCell.refreshUI(isPlaying, playerBusy);
		}
	}

	@Override
	public int getCount() {
		if (mItems.isEmpty() || !mHistoryEnabled) {
			return 1;
		}
		return mItems.size();
	}

	/**
	 * @return the song at this page, null when there is none
	 */
	private GBLivePlus getSong(int position) {
		if (mItems.isEmpty()) {
			return null;
		}
		return mHistoryEnabled ? mItems.get(position) : mItems.get(mItems.size() - 1);
	}

	private boolean isCurrentSong(int position) {
		return position == getCount() - 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LivePlusClassicCell cell = new LivePlusClassicCell(container.getContext());
		GBLivePlus song = getSong(position);
		cell.initUI(Color.TRANSPARENT, mPlayerColor, mPlayerColor, mFontSize, mTypeface, song, this, mLiveDefaultThumb);

		if (isCurrentSong(position)) {
			cell.getPlayButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLiveFragment.onPlayClicked();
				}
			});
			cell.refreshUI(mIsPlaying, mPlayerBusy);
			mCurrentSongCell = cell;
		} else {
			// A song already played: no player on it
			cell.getPlayButton().setVisibility(View.INVISIBLE);
			cell.stopSpinning();
		}

		container.addView(cell);
		return cell;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object == mCurrentSongCell) {
			((LivePlusClassicCell) object).stopSpinning();
			mCurrentSongCell = null;
		}
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The pages are made again when the songs change
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

/*
 * Lays out a section's targets as a list whose first row is a tall cover cell for target 0 and
 * whose later rows each hold two targets side by side, the last one possibly alone. The
 * constructor reads every display setting once from Settings into fields and into per-target
 * arrays indexed like the targets array. getView then picks a cell class from the row's view type
 * and passes it the matching array entries. Colour mode and picture mode fill different arrays and
 * build different cover cells, so the mode fixed at construction decides which arrays may be read.
 * Clicks on any cell reach the listener as a target string.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.CommonCell2;
import com.obvizo.v2.views.cells.NodeListUneGridCell;
import com.obvizo.v2.views.cells.NodeListUneGridColorCoverCell;
import com.obvizo.v2.views.cells.NodeListUneGridCoverCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Rows map to targets as follows: row 0 holds target 0, and each row r of 1 or more holds targets
 * 2r−1 and 2r.
 */
public class NodeListUneGridAdapter extends BaseAdapter {
	
	
	
	/**
	 * Used to be notified when a grid cell is clicked
	 *
	 */
	public interface NodeGridUneListener {
		/**
		 * Receives the tapped section's target string, taken from the targets array. Cover rows
		 * call it from a listener set in getView, while paired rows hand the listener to the cell
		 * when it is created.
		 */
		void onClickItem(String target);
	}
	
	
	
	/**
	 * The navbar's translucency is queried on this fragment each time a cover cell is built, bound
	 * or sized.
	 */
	private SimpleNavbarFragment mFragment;
	
	//Global settings (from settings method)
	private boolean mIsColorMode = false;
	private Typeface mTitleTypeface, mSubtitleTypeface;
	private int mTitleSize, mSubtitleSize, mSubtitleColor, mBorderColor;
	private boolean mShowIcon, mShowTitle, mImageUnderNavbar, mDisplaySubtitleOnFirst, mIsRtl;
	private SettingsConstants.VerticalAlign mVerticalAlign;
	private SettingsConstants.HorizontalAlign mHorizontalAlign;
	private SettingsConstants.EffectImage mEffectImage;
	/**
	 * mTargets drives every count and index, and each per-section array below has its length.
	 */
	private String mSubtitle, mTargets[];
	
	//Settings set for each section
	private Integer mTitleColorList[], mIconColorList[];
	private String mIconTextureList[];
	
	//Settings set for each section (only for color mode)
	private Integer mCellBackgroundColorList[];
	/**
	 * These colour arrays are allocated only in colour mode and stay null in picture mode, so they
	 * are read only behind mIsColorMode.
	 */
	private Float mCellBackgroundOpacityList[];
	
	//Settings set for each section (only for picture mode)
	private String mCellBackgroundImageList[];
	
	//Some heights to adapt the view in some cases
	private int mNavbarHeight, mNavbarAndStatusbarHeight, mCoverCellHeight, mCellHeight, mCellBorderSize, mScreenHeight;
	
	//Callback
	private NodeGridUneListener mClickListener;
	
	
	/**
	 * Adapter constructor.
	 * Initializes all attributes given in parameters.
	 * @param clickListener the listener that will be notified when thes user click on an item
	 * @param sectionId the section id used to initializes this section
	 * @param f the fragment which manages this adapter (used to get translucency information)
	 * @param colorMode if set to true to adapter will be in color mode, else it will be in picture mode (default is false)
	 */
	public NodeListUneGridAdapter(NodeGridUneListener clickListener, String sectionId, SimpleNavbarFragment f, boolean colorMode) {
		mFragment = f;
		
		// The template token is read first because most of the following lookups are keyed by the
		// section id plus this token.
		String templateToken = Settings.getGbsettingsSectionsTemplateString(sectionId);
		
		mIsColorMode = colorMode;		
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTemplatetokenTitlefontUrl(sectionId, templateToken));
		mTitleSize = Settings.getGbsettingsSectionsTemplatetokenTitlefontSize(sectionId, templateToken);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTemplatetokenSubtitlefontUrl(sectionId, templateToken));
		mSubtitleSize = Settings.getGbsettingsSectionsTemplatetokenSubtitlefontSize(sectionId, templateToken);
		mSubtitleColor = Settings.getGbsettingsSectionsTemplatetokenSubtitlefontColor(sectionId, templateToken);
		mSubtitle = Settings.getGbsettingsSectionsTemplatetokenSubtitle(sectionId, templateToken);
		// Icon visibility is looked up with the mode as well, so the same section can differ
		// between colour and picture mode.
		mShowIcon = Settings.getGbsettingsSectionsTemplatetokenShowicon(sectionId, templateToken, colorMode);
		mImageUnderNavbar = Settings.getGbsettingsSectionsImageundernavbar(sectionId);
		mShowTitle = Settings.getGbsettingsSectionsTemplatetokenShowtitle(sectionId, templateToken);
		mVerticalAlign = Settings.getGbsettingsSectionsTemplatetokenTitleverticalalign(sectionId, templateToken);
		mHorizontalAlign = Settings.getGbsettingsSectionsTemplatetokenTitlehorizontalalign(sectionId, templateToken);
		// White is the fallback border colour passed to the settings lookup.
		mBorderColor = Settings.getGbsettingsSectionsTemplatetokenBordercolor(sectionId, templateToken, Color.WHITE);
		mDisplaySubtitleOnFirst = Settings.getGbsettingsSectionsTemplatetokenDisplaysubtitleonfirst(sectionId, templateToken);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		
		mTargets = Settings.getGbsettingsSectionsTargets(sectionId);
		// Each per-section array is sized to the target count, so index i in any of them refers to
		// target i.
		int nbSection = mTargets.length;
		mTitleColorList = new Integer[nbSection];
		mIconColorList = new Integer[nbSection];
		mIconTextureList = new String[nbSection];
		
		Resources resources = f.getResources();
		mScreenHeight = resources.getDisplayMetrics().heightPixels;
		mNavbarAndStatusbarHeight = resources.getDimensionPixelSize(R.dimen.navbar_plus_statusbar_height);
		mNavbarHeight = resources.getDimensionPixelSize(R.dimen.navbar_height);
		mCoverCellHeight = resources.getDimensionPixelSize(R.dimen.node_grid_cover_cell_height);
		mCellHeight = resources.getDimensionPixelSize(R.dimen.node_grid_cell_height);
		// Twice the border width is added to each paired row's height when the cover-height
		// methods sum the rows below the cover.
		mCellBorderSize = 2 * resources.getDimensionPixelSize(R.dimen.common_cell_border_width);
				
		// Colour mode reads a background colour and opacity per target, and picture mode reads the
		// image effect and a background image URL instead. Title colour, icon colour and icon
		// texture are read in both modes.
		if(colorMode) {
			mCellBackgroundColorList = new Integer[nbSection];
			mCellBackgroundOpacityList = new Float[nbSection];
			
			//Initialize per section settings
			for (int i=0; i<nbSection; ++i) {
				mCellBackgroundOpacityList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundopacity(sectionId, templateToken, mTargets[i]);
				mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, templateToken, mTargets[i]);
				mCellBackgroundColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundcolor(sectionId, templateToken, mTargets[i]);
				mIconColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(sectionId, templateToken, mTargets[i]);
				mIconTextureList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId, templateToken, mTargets[i]);
			}
		}
		else {
			// The effect image is set only here, and no colour-mode cell is given it.
			mEffectImage = Settings.getGbsettingsSectionsTemplatetokenEffectImage(sectionId, templateToken);
			mCellBackgroundImageList = new String[nbSection];
			
			//Initialize per section settings
			for (int i=0; i<nbSection; ++i) {
				mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(sectionId, templateToken, mTargets[i]);
				mCellBackgroundImageList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(sectionId, templateToken, mTargets[i]);
				mIconColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(sectionId, templateToken, mTargets[i]);
				mIconTextureList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(sectionId, templateToken, mTargets[i]);
			}
		}
		
		mClickListener = clickListener;
	}
	
	
	@Override
	public int getCount() {
		// The count is one cover row plus a row per pair of remaining targets, rounded up. With 5
		// targets, 5/2+1 = 3 rows (cover, 1–2, 3–4). With 4 targets it is also 3 rows (cover, 1–2,
		// 3 alone). With 1 target only the cover row is shown.
		return mTargets != null && mTargets.length > 0 ? mTargets.length / 2 + 1 : 0;
	}

	
	@Override
	public String getItem(int position) {
		return mTargets != null ? mTargets[position] : null;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Init view if null
		if(getItemViewType(position) == 0) {
			if(convertView == null) {
				convertView = initCellCover(parent.getContext());
			}
		}
		
		else if(convertView == null) {
			convertView = initCell(parent.getContext(), getItemViewType(position) == 1);
		}
		
		
		//==== Cell Cover
		if(convertView instanceof NodeListUneGridCoverCell) {
			// The cover row is position 0, so its target index equals the position. The last
			// refresh argument is a top offset: 0 when a translucent navbar lies over the image,
			// otherwise the navbar height.
			final String target = mTargets[position];
			
			((NodeListUneGridCoverCell) convertView).refresh(Settings.getGbsettingsSectionsTitle(target), 
													  mTitleColorList[position],
													  mSubtitle,
													  mCellBackgroundImageList[position],
													  Settings.getGbsettingsSectionsIconImageImageUrl(target),
													  mIconTextureList[position],
													  mIconColorList[position],
													  mFragment.mNavbar.isNavbarTranslucent() && mImageUnderNavbar ? 0 : mNavbarHeight);
			
			//Separator setup
			((NodeListUneGridCoverCell) convertView).showBorders(false, false, false, position == 0 && getCount() > 1);
			
			// The listener is replaced on every bind so it captures the current target. The last
			// border flag passed just above is on only when paired rows follow the cover.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mClickListener.onClickItem(target);
				}
			});
		}
		
		
		//==== Cell 2 in 1
		if(convertView instanceof NodeListUneGridCell) {
			// Row 1 starts at target 1 and row 2 at target 3, pairing each left index with the
			// next one on the right.
			final int leftSectionPosition = position * 2 - 1;
			final String leftSectionTarget = mTargets[leftSectionPosition];
			final String leftSectionTitle = Settings.getGbsettingsSectionsTitle(leftSectionTarget);
			final String leftSectionIconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(leftSectionTarget);
			
			int rightSectionPosition = leftSectionPosition + 1;
			String rightSectionTarget = null, rightSectionTitle = null, rightSectionIconUrl = null, rightSectionBackgroundImageUrl = null, rightSectionIconTexture = null;
			int rightSectionIconColor = 0, rightSectionTitleColor = 0, rightSectionBackgroundColor = 0;
			// These are the defaults for a lone left cell: null strings, zero colours and full
			// opacity. initCell was told the row is alone, so the cell receives them without a
			// target behind them.
			float rightSectionBackgroundOpacity = 1;
			
			//The right section exists unless the last section is alone on its row
			if(getItemViewType(position) != 1) {
				// With an even target count, the last row's right index equals the array length.
				// This read runs only for rows that are not type 1, which skips that row.
				rightSectionTarget = mTargets[rightSectionPosition];
				rightSectionTitle = Settings.getGbsettingsSectionsTitle(rightSectionTarget);
				rightSectionIconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(rightSectionTarget);
				rightSectionIconColor = mIconColorList[rightSectionPosition];
				rightSectionIconTexture = mIconTextureList[rightSectionPosition];
				rightSectionTitleColor = mTitleColorList[rightSectionPosition];
				
				if(mIsColorMode) {
					rightSectionBackgroundColor = mCellBackgroundColorList[rightSectionPosition];
					rightSectionBackgroundOpacity = mCellBackgroundOpacityList[rightSectionPosition];
				}
				
				else {
					rightSectionBackgroundImageUrl = mCellBackgroundImageList[rightSectionPosition];
				}
			}
			
			//Color mode refresh
			if(mIsColorMode) {
				((NodeListUneGridCell) convertView).refreshColorMode(leftSectionTitle,
																	mTitleColorList[leftSectionPosition],
																	mCellBackgroundColorList[leftSectionPosition],
																	mCellBackgroundOpacityList[leftSectionPosition],
																	leftSectionIconUrl,
																	mIconColorList[leftSectionPosition],
																	mIconTextureList[leftSectionPosition],
																	
																	rightSectionTitle,
																	rightSectionTitleColor,
																	rightSectionBackgroundColor,
																	rightSectionBackgroundOpacity,
																	rightSectionIconUrl,
																	rightSectionIconColor,
																	rightSectionIconTexture,
																	
																	leftSectionTarget,
																	rightSectionTarget);
			}
			
			else {
				((NodeListUneGridCell) convertView).refresh(leftSectionTitle,
															mTitleColorList[leftSectionPosition],
															mCellBackgroundImageList[leftSectionPosition],
															leftSectionIconUrl,
															mIconColorList[leftSectionPosition],
															mIconTextureList[leftSectionPosition],
				
															rightSectionTitle,
															rightSectionTitleColor,
															rightSectionBackgroundImageUrl,
															rightSectionIconUrl,
															rightSectionIconColor,
															rightSectionIconTexture,
															
															leftSectionTarget,
															rightSectionTarget);
			}
			
			//Separator setup
			((NodeListUneGridCell) convertView).showBorders(false, true, false, position != getCount() - 1);
		}
		
		
		//==== Color Cell Cover
		if(convertView instanceof NodeListUneGridColorCoverCell) {
			// The colour cover always offsets by the navbar height read from resources, without
			// the translucency check the picture cover makes.
			final String target = mTargets[position];
			
			((NodeListUneGridColorCoverCell) convertView).refresh(Settings.getGbsettingsSectionsTitle(target), 
													  mTitleColorList[position],
													  mSubtitle,
													  mCellBackgroundColorList[position],
													  mCellBackgroundOpacityList[position],
													  Settings.getGbsettingsSectionsIconImageImageUrl(target),
													  mIconTextureList[position],
													  mIconColorList[position],
													  parent.getResources().getDimensionPixelSize(R.dimen.navbar_height));
			
			//Separator setup
			((NodeListUneGridColorCoverCell) convertView).showBorders(false, false, false, position == 0 && getCount() > 1);
			
			// As with the picture cover, the listener is rebound on each call so it fires with
			// this row's target.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mClickListener.onClickItem(target);
				}
			});
		}
		
		
		return convertView;
	}


	/**
	 * Builds the mode-specific cover cell from the shared font, alignment and visibility settings.
	 * It then sets a height computed from the screen so that the rows together can fill the
	 * display.
	 */
	private View initCellCover(Context c) {
		CommonCell2 view;
		
		if(mIsColorMode) {
			view = new NodeListUneGridColorCoverCell(c);
			((NodeListUneGridColorCoverCell) view).initUI(mTitleTypeface,
														  mTitleSize,
													      mSubtitleTypeface,
													      mSubtitleSize,
													      mSubtitleColor,
													      mBorderColor,
													      mShowIcon,
													      mShowTitle,
													      mDisplaySubtitleOnFirst,
													      mVerticalAlign,
													      mHorizontalAlign,
													      mIsRtl);
			
			((NodeListUneGridColorCoverCell) view).setCustomCellHeight(getCoverCellColorHeight());
		}
		
		else {
			view = new NodeListUneGridCoverCell(c);
			((NodeListUneGridCoverCell) view).initUI(mTitleTypeface,
													 mTitleSize,
													 mSubtitleTypeface,
													 mSubtitleSize,
													 mSubtitleColor,
													 mBorderColor,
													 mEffectImage,
													 mShowIcon,
													 mShowTitle,
													 mDisplaySubtitleOnFirst,
													 mVerticalAlign,
													 mHorizontalAlign,
													 mIsRtl);
			
			((NodeListUneGridCoverCell) view).setCustomCellHeight(getCoverCellHeight());
			
			// When the image runs under a translucent navbar, the title is moved down by the
			// navbar height to clear the bar.
			if (mFragment.mNavbar.isNavbarTranslucent() && mImageUnderNavbar) {
				((NodeListUneGridCoverCell) view).setTitleTopMargin(mNavbarHeight);
			}
		}
		
		return view;
	}
	
	
	/**
	 * Example: screen 1920, bars 200, cover 600, cell 300, doubled border 4, and 3 rows give
	 * paired rows of 2×304 = 608. Since 1720 > 1208, the opaque case yields 1920−200−608 = 1112.
	 * With a translucent navbar of 150, the result is 1920−50−608 = 1262.
	 */
	private int getCoverCellHeight() {
		int cellHeight = mCoverCellHeight;
		
		if(mFragment.mNavbar.isNavbarTranslucent()) {
			// With a translucent navbar, only the difference between the two bar dimensions is
			// subtracted, since the cover extends under the navbar. If no resize is needed, the
			// cover instead grows by the navbar height.
			if(isFillScreenResizeNeeded()) cellHeight = mScreenHeight - (mNavbarAndStatusbarHeight - mNavbarHeight) - (getCount() - 1) * (mCellHeight + mCellBorderSize);
			else cellHeight = mCoverCellHeight + mNavbarHeight;
		}
		
		else {
			if(isFillScreenResizeNeeded()) cellHeight = mScreenHeight - mNavbarAndStatusbarHeight - (getCount() - 1) * (mCellHeight + mCellBorderSize);
		}
		
		return cellHeight;
	}
	
	
	/**
	 * Unlike the picture cover, this height ignores navbar translucency and returns the plain
	 * cover height when no resize is needed.
	 */
	private int getCoverCellColorHeight() {
		return isFillScreenResizeNeeded() ? mScreenHeight - mNavbarAndStatusbarHeight - (getCount() - 1) * (mCellHeight + mCellBorderSize) : mCoverCellHeight;
	}
	
	
	private boolean isFillScreenResizeNeeded() {
		// Returns true when the screen minus the bar dimension is taller than the cover plus all
		// paired rows, each counted as cell height plus doubled border. With one target there are
		// no paired rows, so only the cover is compared.
		return mScreenHeight - mNavbarAndStatusbarHeight > mCoverCellHeight + (getCount() - 1) * (mCellHeight + mCellBorderSize);
	}
	
	
	/**
	 * isAlone marks the final row of an even target count, whose right half has no target. The
	 * click listener is given to the cell itself, which receives both target strings on every
	 * refresh.
	 */
	private View initCell(Context c, boolean isAlone) {
		View view = new NodeListUneGridCell(c);
		
		if(mIsColorMode) {
			((NodeListUneGridCell) view).initUIColorMode(mClickListener,
														mTitleTypeface,
														mTitleSize,
														mBorderColor,
														mShowIcon,
														mShowTitle,
														mVerticalAlign,
														mHorizontalAlign,
														isAlone,
														mIsRtl);
		}
		
		else {
			((NodeListUneGridCell) view).initUI(mClickListener,
												mTitleTypeface,
											    mTitleSize,
											    mBorderColor,
											    mEffectImage,
											    mShowIcon,
											    mShowTitle,
											    mVerticalAlign,
											    mHorizontalAlign,
											    isAlone,
											    mIsRtl);
		}
		
		return view;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// With 4 targets, positions 0, 1 and 2 give types 0, 2 and 1. With 5 targets they give 0,
		// 2 and 2, since an odd count fills every pair.
		return mTargets == null || position == 0 ? 0 : mTargets.length % 2 == 0 && position == getCount() - 1 ? 1 : 2;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// This must cover the three values getItemViewType returns, so recycling keeps cover, lone
		// and paired cells apart.
		return 3;
	}
}

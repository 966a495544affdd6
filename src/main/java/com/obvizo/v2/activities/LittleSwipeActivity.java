/*
 * Root screen with a side menu that slides in, listing the sections, next to a content area.
 * onCreate builds the target list, puts it in a ListView used as the SlidingMenu's menu, and sets
 * the background. It then opens a starting section, swapping in a regular section first when the
 * requested one is click-to or a hooked profile. switchMenuEntry hands off to RootActivity,
 * highlights the matching row through selectedIndex and closes the menu. The shared navigation
 * depth is raised in onCreate and lowered in onDestroy.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.LittleSwipeListMenuAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This Activity is a specific case of the root section
 */
public class LittleSwipeActivity extends RootActivity
{
    /**
     * The order matches the menu rows, so indexOf on this list gives the row to highlight.
     */
    ArrayList<String> mTargets;
    SlidingMenu mMenuSwipeSliding;
    ListView mMenuList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /** Increase the number of open root activities */
        GBApplication.incrementNavigationDepth();

        setContentView(R.layout.little_swipe_activity);

        //If the profile is hooked to the menu, put the profile section first
        if(	Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId()) )
        {
            String profileSection = Settings.getProfileSectionId();

            // For example, profile "p" with root targets [a, p, b] gives [p, a, b], and the
            // duplicate "p" is dropped by the contentEquals check.
            String rootSection[] = Settings.getGbsettingsRootTargets();
            int mDataSize = rootSection.length;

            mTargets = new ArrayList<String>();
            mTargets.add(profileSection);

            for(int i = 0; i < mDataSize; i++)
            {
                if(profileSection.contentEquals(rootSection[i]) == false)
                    mTargets.add(rootSection[i]);
            }
        }
        else
            mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));


        mMenuList = new ListView(this);

        mContent = (ViewGroup) findViewById(R.id.little_swipe_menu_background);
        ImageView background = (ImageView) findViewById(R.id.little_swipe_content);

        mMenuList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mMenuList.setAdapter(new LittleSwipeListMenuAdapter(this, mTargets
                .toArray(new String[mTargets.size()])));

        // Set menu width from settings
        int menuWidth = Settings.getGbsettingsRootLittlemenuWidth();
        // -1 keeps the ListView's default width; any other value is taken in dp and converted to
        // pixels.
        if(menuWidth != -1)
        {
            mMenuList.setLayoutParams(new ViewGroup.LayoutParams(UiUtils.convertDpToPixel(menuWidth, this),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mMenuSwipeSliding = new SlidingMenu(this);
        mMenuSwipeSliding.setMode(0);
        mMenuSwipeSliding.setTouchModeAbove(0);
        if(!Settings.getGbsettingsRootLittlemenuNoshadow())
        {
            mMenuSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
            mMenuSwipeSliding.setShadowDrawable(R.drawable.little_swipe_border_gradient);
        }
        mMenuSwipeSliding.setBehindWidthRes(R.dimen.little_menu_default_width);
        mMenuSwipeSliding.setFadeDegree(0.35f);
        mMenuSwipeSliding.attachToActivity(this, 1);
        mMenuSwipeSliding.setMenu(mMenuList);

        String imageUrl = Settings.getGbsettingsRootLittlemenuBackgroundimageImageUrl();

        // Without an image URL the area gets a solid background color from settings.
        if(imageUrl != null)
        {
            Drawable drawable = DataManager.instance().getSettingsDrawable(imageUrl);
            background.setImageDrawable(drawable);
        }
        else
        {
            background.setBackgroundColor(Settings.getGbsettingsRootLittlemenuBackgroundcolor());
        }

        String sectionIdToGo = null, replaceSectionId = null;
        Intent intent = getIntent();
        // With no extra, the first regular section is opened.
        if ((sectionIdToGo = intent.getStringExtra("sectionId")) == null) {
            // Get first element and open it
            sectionIdToGo = getFirstNotClickToOrProfileSectionId(Settings.getGbsettingsRootTargets());
        } else {
            // This section is of type clickto, or of type profile with login_hookuserprofile enabled
            // So switch to first section which isn't of type clickto or profile
            if (Settings.getGbsettingsSectionsType(sectionIdToGo) == SettingsConstants.ModuleType.CLICKTO
                || (Settings.getGbsettingsSectionsType(sectionIdToGo) == SettingsConstants.ModuleType.PROFILE
                    && Settings.getGbsettingsLoginHookuserprofile())) {
                // The requested section is kept and still passed to switchMenuEntry afterwards,
                // once a regular section has been opened first.
                replaceSectionId = sectionIdToGo;
                sectionIdToGo = getFirstNotClickToOrProfileSectionId(Settings.getGbsettingsRootTargets());
            }
        }

        switchMenuEntry(sectionIdToGo);
        if (replaceSectionId != null)
            switchMenuEntry(replaceSectionId);
    }

    @Override
    public void onDestroy()
    {
        /** Decrease the number of open root activities */
        GBApplication.decrementNavigationDepth();
        super.onDestroy();
    }

    /**
     * Index 0 is checked twice, because the first pass reassigns rootTargets[0]; later passes step
     * forward. For example, [c, a] with c click-to returns a, while [c1, c2] with both click-to
     * returns c2. An empty array returns null. Profile sections are skipped here whatever the hook
     * setting.
     */
    private String getFirstNotClickToOrProfileSectionId(String [] rootTargets)
    {
        if (rootTargets.length > 0)
        {
            String sectionId = rootTargets[0];
            int i = 0;
            while ((Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO
                    || Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE)
                    && i < rootTargets.length)
            {
                sectionId = rootTargets[i++];
            }
            return sectionId;
        }
        return null;
    }

    public void toggleMenu()
    {
        mMenuSwipeSliding.toggle();
    }

    @Override
    public void switchMenuEntry(String sectionId)
    {
        // The base class switches content first; the selection and menu state are updated after
        // it.
        super.switchMenuEntry(sectionId);
        /** Do not take clicks of type "clickTo" into account */
        if(Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO)
        {
            setSelectedIndex(mTargets.indexOf(sectionId));
        }
        // The menu is closed after every switch, including click-to ones.
        mMenuSwipeSliding.showContent();
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    private void setSelectedIndex(int selectedIndex)
    {
        // The adapter is notified so that the rows redraw with the new highlight.
        this.selectedIndex = selectedIndex;
        ((BaseAdapter)mMenuList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * -1 means no row is highlighted until the first switchMenuEntry.
     */
    int selectedIndex = -1;

    @Override
    public void onResume()
    {
        //Update the selectable state of the items in the menu
        super.onResume();
        updateSectionsList();
    }


    public void updateSectionsList()
    {
        ((LittleSwipeListMenuAdapter)mMenuList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void loginSuccessful()
    {
        super.loginSuccessful();
        // The rows are refreshed after the base login handling, so that their state reflects the
        // new login.
        updateSectionsList();
    }
}

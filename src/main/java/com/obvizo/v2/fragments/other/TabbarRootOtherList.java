/*
 * Builds a list of extra sections under the navbar. The list is inflated into the content view and
 * filled by OtherSectionsAdapter, and a tap asks RootActivity to open the matching root target.
 * The screen background is chosen from the root settings.
 */
package com.obvizo.v2.fragments.other;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.OtherSectionsAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class TabbarRootOtherList extends SimpleNavbarFragment
{

    private ListView itemsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.tabbar_root_other_list, getContentView(), true);
        final String[] targets = Settings.getGbsettingsRootTargets();
        // Top padding equal to the navbar height keeps the first row from sitting under the
        // navbar.
        getContentView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, 0);
        itemsList = (ListView)v.findViewById(R.id.other_list);
        itemsList.setAdapter(new OtherSectionsAdapter(getActivity()));
        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // map the list position to its index in the root targets
                int realSectionIndex = position + 5 - 1;
                ((RootActivity)getActivity()).showSectionOrCategories(targets[realSectionIndex]);
            }
        });
        ImageView background = (ImageView)mRootView.findViewById(R.id.main_background);
        // The classic tab bar root always gets a plain white background. Other root types use the
        // configured image and colour, and a colour of 0 is treated as unset and replaced by
        // white.
        if (Settings.getGbsettingsRootType() == SettingsConstants.RootType.TABBAR_CLASSIC)
        {
            background.setImageDrawable(null);
            background.setBackgroundColor(Color.WHITE);
        }
        else
        {
            String backgroundImage = Settings.getGbsettingsRootOtherBackgroundimageImageurlIfAny();
            int backgroundColor = Settings.getGbsettingsRootOtherBackgroundColorIfAny();
            if (backgroundColor == 0)
            {
                backgroundColor = Color.WHITE;
            }
            background.setImageDrawable(DataManager.getDefaultDrawable(backgroundImage, backgroundColor));
        }

        itemsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return v;
    }
}

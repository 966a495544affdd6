/*
 * Builds the typo home screen: a background taken from the root typo settings and a list of the
 * root targets. Tapping a row opens the section at that position. If the launching intent carries
 * a "sectionId", that section opens right after setup.
 */
package com.obvizo.v2.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.v2.adapters.TypoCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

/**
 * Class managing the typo home page, listing the root targets.
 */
public class TypoHomeActivity extends HomeBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.typo_home_activity, mMainContainer, true);

        // background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsRootTypoPagebackgroundimageImageurl(),Settings.getGbsettingsRootTypoPagebackgroundcolor());
        background.setImageDrawable(backgroundDrawable);

        // list
        final ListView listView = (ListView) findViewById(R.id.typo_listview);
        final String[] targets = Settings.getGbsettingsRootTargets();
        // The adapter and the click handler share the same targets array, so a row position is
        // also an index into it.
        TypoCellAdapter adapter = new TypoCellAdapter(targets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToSection(targets[position]);
            }
        });
        // Removing dividers and using a transparent selector leaves the row cells as the only
        // visible styling.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // notification
        String notificationIdToGo = getIntent().getStringExtra("sectionId");
        // This runs after the list is built, so the home screen is already in place beneath the
        // section it jumps to.
        if (notificationIdToGo != null) {
            goToSection(notificationIdToGo); // Going to the section
        }
    }
}

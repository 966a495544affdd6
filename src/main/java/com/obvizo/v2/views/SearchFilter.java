/*
 * Builds an advanced-search panel whose colors and title font come from per-section settings and
 * whose input rows come from the profile section's field list. After a constructor inflates the
 * layout, initUI fills it once. It styles the container and title. It then walks the profile
 * section's fields and, for each field whose id is in the section's filter list, creates a search
 * widget chosen by field type, initializes it and appends it. getSearchFields exposes the
 * resulting container and returns null until initUI has run.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.search.GBSearch;
import com.obvizo.v2.views.search.GBSearchBasic;
import com.obvizo.v2.views.search.GBSearchDropdown;
import com.obvizo.v2.views.search.GBSearchEmpty;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.Arrays;
import java.util.List;

public class SearchFilter extends RelativeLayout {
    
    /**
     * Assigned only in initUI; receives one GBSearch row per matched profile field.
     */
    private LinearLayout mSearchFields;

    /**
     * Each constructor inflates with attachToRoot true, so the layout's children become children
     * of this view and initUI can find them with findViewById.
     */
    public SearchFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.search_filter, this, true);
    }

    public SearchFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_filter, this, true);
    }

    public SearchFilter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_filter, this, true);
    }
    
    public void initUI(Context c, String sectionId)
    {
        // Color and opacity are separate settings, merged by UiUtils.addOpacity into one
        // background color.
        findViewById(R.id.search_filter_container).setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsAdvancedsearchBackgroundcolor(sectionId), Settings.getGbsettingsSectionsAdvancedsearchBackgroundopacity(sectionId)));
        TextView title = (TextView) findViewById(R.id.search_filter_title);
        title.setText(Languages.getRefineResults());
        title.setTextSize(Settings.getGbsettingsSectionsAdvancedsearchTitlefontSize(sectionId));
        title.setTextColor(Settings.getGbsettingsSectionsAdvancedsearchTitlefontColor(sectionId));
        title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsAdvancedsearchTitlefontFonttype(sectionId)));
        mSearchFields = (LinearLayout) findViewById(R.id.search_filter_fields_container);
        List<String> filters = Arrays.asList(Settings.getGbsettingsSectionsAdvancedsearchFilters(sectionId));
        String profileSectionId = Settings.getProfileSectionId();
        // With no filters or no profile section configured, no rows are added and the fields
        // container stays as inflated.
        if(!filters.isEmpty() && profileSectionId != null)
        {
            int fieldsCount = Settings.getGbsettingsSectionsFieldsCount(profileSectionId);
            for(int i=0;i<fieldsCount;i++)
            {
                // Rows follow the profile section's field order, not the filter list order. For
                // example, filters ["b","a"] over profile fields a, b yield the row for a first,
                // then b.
                if(filters.contains(Settings.getGbsettingsSectionsFieldsId(profileSectionId, i)))
                {
                    GBSearch v;
                    // All eight text-like types share the basic widget and DROPDOWN gets its own.
                    // Any other type still gets a row, using the empty widget.
                    switch(Settings.getGbsettingsSectionsProfileFieldsFieldtype(profileSectionId, i))
                    {
                    case PHONE:
                    case NUMBER:
                    case LOCATION:
                    case TEXT:
                    case PARAGRAPH:
                    case NAME:
                    case MAIL:
                    case DESCRIPTION:
                        v = new GBSearchBasic(c);
                        break;
                    case DROPDOWN:
                        v = new GBSearchDropdown(c);
                        break;
                    default:
                        v = new GBSearchEmpty(c);
                        break;
                    }
                    // The widget is initialized from both section ids and the field index before
                    // it is attached.
                    v.initField(sectionId, profileSectionId, i);
                    mSearchFields.addView(v);
                }
            }
        }
    }
    
    /**
     * Null until initUI has run.
     */
    public LinearLayout getSearchFields()
    {
        return mSearchFields;
    }

}

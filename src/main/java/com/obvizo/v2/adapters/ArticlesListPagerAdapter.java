/*
 * Supplies a FragmentStatePagerAdapter with one article-list fragment per subsection of a section,
 * or a single page when subsections are disabled or none are configured. getItem reuses fragments
 * through a cache of weak references keyed by subsection index, and createArticleFragment picks
 * the fragment class from the section's template type. Fragments receive subsection index -1 when
 * the section has no subsections.
 */
package com.obvizo.v2.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.articles.ArticleListCheckerboard;
import com.obvizo.v2.fragments.articles.ArticleListClassic;
import com.obvizo.v2.fragments.articles.ArticleListClassicUne;
import com.obvizo.v2.fragments.articles.ArticleListGrid;
import com.obvizo.v2.fragments.articles.ArticleListGridUne;
import com.obvizo.v2.fragments.articles.ArticleListSlideshow;
import com.obvizo.v2.fragments.articles.ArticleListVisuels;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

public class ArticlesListPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = ArticlesListPagerAdapter.class.getSimpleName();
    /**
     * Weak references leave the fragments' lifetime to the fragment manager; an entry whose
     * referent was collected is rebuilt on the next request.
     */
    protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
    private boolean hasSubsections = false;
    private int mSubsectionsCount;

    private SettingsConstants.TemplateType mTemplateType;

    private String mSectionId;

    public ArticlesListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType template ) {
        super(fm);
        mTemplateType = template;
        mSectionId = pSectionId;
        // Example: subsections enabled with 4 configured gives 4 pages; disabled, or a count of 0,
        // gives 1 page, so the pager has at least one page.
        mSubsectionsCount = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) == 0 || !Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) ? 1 : Settings.getGbsettingsSectionsSubsectionsCount(pSectionId);
        // Mirrors the condition above; when false, getItem maps every position to -1.
        hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;

    }

    @Override
    public int getCount() {
        return mSubsectionsCount;
    }

    @Override
    public Fragment getItem(int position) {


        // Without subsections the single page is requested as subsection -1, which is also its
        // cache key.
        if (!hasSubsections){
            position = -1;
        }

        // A missing entry and a cleared weak reference both lead to a new fragment being created
        // and stored under the same key.
        if (mFragList.get(position) != null){
            if (mFragList.get(position).get() != null){
                return mFragList.get(position).get();
            }
            else{

                Fragment t = createArticleFragment(mSectionId, position, mTemplateType);
                mFragList.put(position, new WeakReference<Fragment>(t));
                return t;
            }
        }
        else{
            Fragment t = createArticleFragment(mSectionId, position, mTemplateType);
            mFragList.put(position, new WeakReference<Fragment>(t));
            return t;
        }
    }

    private Fragment createArticleFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType template){
        Fragment t;
        // Each supported template maps to its own list fragment class, given the same section id
        // and subsection index.
        switch (template) {
            case ARTICLE_LIST_CLASSIC:
                t = new ArticleListClassic(sectionId, pSubsectionIndex);
                break;
            case ARTICLE_LIST_CLASSIC_UNE:
                t = new ArticleListClassicUne(sectionId, pSubsectionIndex);
                break;
            case ARTICLE_LIST_GRID_CLASSIC:
                t = new ArticleListGrid(sectionId, pSubsectionIndex);
                break;
            case ARTICLE_LIST_VISUELS:
                t = new ArticleListVisuels(sectionId, pSubsectionIndex);
                break;
            case ARTICLE_LIST_SLIDESHOW:
                t = new ArticleListSlideshow(sectionId, pSubsectionIndex);
                break;
            case ARTICLE_LIST_UNEGRID:
                t = new ArticleListGridUne(sectionId, pSubsectionIndex);
                break;
            case ARTICLE_LIST_CHECKERBOARD:
                t = new ArticleListCheckerboard(sectionId, pSubsectionIndex);
                break;

            // Unknown templates log a warning and fall back to SoonAvailableFragment, which
            // receives only the section id.
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }

        return t;
    }

    /**
     * The empty body skips the base class's restore, so no saved fragment state is restored and
     * pages come only from getItem.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
}

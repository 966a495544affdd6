package com.obvizo.v2.fragments.articles;

import com.obvizo.v2.models.GBArticle;

/**
 * The banner detail of an article under a see-through navbar: the header image reaches the top of the screen,
 * the navbar keeps only its buttons over it (ArticleDetailActivity.manageNavbarCustomization makes it transparent).
 */
public class ArticleDetailBannerNoNavbarFragment extends ArticleDetailBannerFragment {

	public ArticleDetailBannerNoNavbarFragment() {
		super();
	}

	public ArticleDetailBannerNoNavbarFragment(String sectionId, GBArticle article, int textFontSize, int additionalPaddingBottom) {
		super(sectionId, article, textFontSize, additionalPaddingBottom, null);
	}
}

package com.obvizo.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.ads.NativeAd;
import com.lannero.android.publisher.views.LanneRoMobSearch;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.backend.AdsAndStatsStandIn;
import com.obvizo.v2.models.GBItem;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

	private TestBackend backend;
	private AdsAndStatsStandIn ads;

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before the backend starts, so stats and download state start fresh
		// in each test.
		AdsTestSupport.resetSingletons();
		backend = TestBackend.start().articles("articles", "a", 5);
		ads = AdsAndStatsStandIn.of(backend.server);
	}

	@After
	public void tearDown() {
		// serveAd is static, so the native ad served in one test would reach the next one unless
		// it is set back here.
		NativeAd.serveNoAd();
		backend.stop();
	}

	@Test
	public void adsInTheListAndTheDetail() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		AdsTestSupport.ad(settings, "banner", "ADTECH", "list-banner");
		AdsTestSupport.ad(settings, "detailbanner", "ADTECH", "detail-banner");
		AdsTestSupport.ad(settings, "native", null, "fb-native");
		AdsTestSupport.load(settings);
		backend.file("adnetwork/adtech/list-banner.json", "{\"image\":\"{{BASE_URL}}/list.png\",\"clickurl\":\"https://shop.example/\"}");
		backend.file("adnetwork/adtech/detail-banner.json", "{\"html\":\"<p>Detail ad</p>\",\"height\":90}");
		NativeAd.serveAd("Sponsored", "Body", "Install", new NativeAd.Image(backend.server.getBaseUrl() + "/list.png"), "https://shop.example/app");

		Activity root = AdsTestSupport.openSection("articles").get();
		ViewGroup banner = root.findViewById(R.id.ad_view);
		ListView list = AdsTestSupport.find(root.getWindow().getDecorView(), ListView.class).get(0);
		// More than five rows means the native ad was added to the five articles. The banner holds
		// one child once its ad is built.
		TestBackend.waitFor(() -> banner.getChildCount() == 1 && list.getAdapter().getCount() > 5);
		assertTrue(banner.getChildAt(0) instanceof ImageView);
		assertEquals("Sponsored", ((GBItem) list.getAdapter().getItem(4)).getTitle());
		// The native ad does not go through the ad server, so only the list banner's request is
		// logged so far. The detail banner's request comes later, as the second hit.
		assertEquals(1, ads.getHits(AdsAndStatsStandIn.AD_SERVER).size());
		assertEquals("banner", ads.getHits(AdsAndStatsStandIn.AD_SERVER).get(0).get("kind"));

		// the item after the native ad opens as itself
		list.performItemClick(list.getChildAt(5), 5, 5);
		Intent detailIntent = shadowOf(root).getNextStartedActivity();
		ArrayList<String> ids = detailIntent.getStringArrayListExtra("items");
		// Row 5 follows the ad at row 4 and must give a3, so the ad row is not counted into the
		// index of the ids.
		assertEquals("a3", ids.get(detailIntent.getIntExtra("selectedItem", -1)));
		Activity detail = AdsTestSupport.follow(detailIntent).get();
		ViewGroup detailBanner = detail.findViewById(R.id.ad_view);
		TestBackend.waitFor(() -> detailBanner.getChildCount() == 1);
		assertTrue(detailBanner.getChildAt(0) instanceof WebView);
		assertEquals("detail-banner", ads.getHits(AdsAndStatsStandIn.AD_SERVER).get(1).get("alias"));
	}

	@Test
	public void lanneRoSearchBarShowsItsTopCampaign() throws Exception {
		JSONObject settings = AdsTestSupport.shippedSettings();
		AdsTestSupport.ad(settings, "banner", "LANNERO", "pool-3");
		AdsTestSupport.load(settings);
		backend.file("adnetwork/pool-3.json", CAMPAIGN);

		Activity root = AdsTestSupport.openSection("articles").get();
		ViewGroup banner = root.findViewById(R.id.ad_view);
		// There are two waits: the ad view first gets the bar, and the bar loads its campaign page
		// later.
		TestBackend.waitFor(() -> banner.getChildCount() == 1);
		LanneRoMobSearch search = (LanneRoMobSearch) banner.getChildAt(0);
		TestBackend.waitFor(() -> shown(search) != null);
		// c2 is shown because its ranking, 1, is the lowest of the three (c1 is 2, c3 is 3).
		assertEquals(backend.server.getBaseUrl() + "/ads/c2.html", shown(search));
	}

	/** A search of the bar asks the pool's campaign with its keywords; a word shows the campaign it matches best */
	@Test
	public void whatALanneRoSearchAsksAndShows() throws Exception {
		backend.file("adnetwork/pool-3.json", CAMPAIGN);
		// The bar is built directly with the pool id on a plain activity, so its request to the ad
		// network is the first hit.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LanneRoMobSearch search = new LanneRoMobSearch(activity, "pool-3");
		TestBackend.waitFor(() -> shown(search) != null);

		Map<String, String> asked = ads.getHits(AdsAndStatsStandIn.AD_NETWORK).get(0);
		assertEquals("pool-3", asked.get("pool"));
		assertEquals("json", asked.get("output"));
		assertEquals("10", asked.get("output_nb"));
		assertEquals("1", asked.get("disp_campaign"));
		assertEquals("1", asked.get("disp_keywords"));
		assertEquals("1", asked.get("disp_config"));
		assertEquals("com.sophiasoftdev.chapelledesvainqueurs", asked.get("referrer"));

		String base = backend.server.getBaseUrl() + "/ads/";
		// Guitar matches guitar whatever the case. pia starts both piano and pianist, which name
		// c3. gitar is a near miss of guitar. music names c3 and c1 and gives c1, ranked 2 against
		// 3. zz matches nothing and falls back to c2, the top campaign.
		String[][] cases = { { "Guitar", "c1" }, { "pia", "c3" }, { "gitar", "c1" }, { "music", "c1" }, { "zz", "c2" } };
		for (String[] c : cases) {
			search.queryTextChange(c[0]);
			assertEquals(c[0], base + c[1] + ".html", shown(search));
		}
	}

	/**
	 * The pool's answer: three campaigns, each with a ranking and an ad page, and keywords that
	 * each name the campaigns they lead to.
	 */
	private static final String CAMPAIGN = "{\"config\": {\"matching_url\": \"{{BASE_URL}}/match.html\"}, \"campaigns\": ["
			+ "{\"campaign_id\": \"c1\", \"ranking\": 2, \"mobsearch_ad_url\": \"{{BASE_URL}}/ads/c1.html\"},"
			+ "{\"campaign_id\": \"c2\", \"ranking\": 1, \"mobsearch_ad_url\": \"{{BASE_URL}}/ads/c2.html\"},"
			+ "{\"campaign_id\": \"c3\", \"ranking\": 3, \"mobsearch_ad_url\": \"{{BASE_URL}}/ads/c3.html\"}], \"keywords\": ["
			+ "{\"word\": \"guitar\", \"campaign_id\": [\"c1\"]}, {\"word\": \"piano\", \"campaign_id\": [\"c3\"]},"
			+ "{\"word\": \"pianist\", \"campaign_id\": [\"c3\"]}, {\"word\": \"music\", \"campaign_id\": [\"c3\", \"c1\"]}]}";

	/** The ad page the bar shows */
	private static String shown(LanneRoMobSearch search) {
		if (search.getChildCount() == 0) {
			return null;
		}
		ViewGroup layout = (ViewGroup) search.getChildAt(0);
		// The bar's layout keeps its ad WebView as the second child, and the url that view loaded
		// last is the page shown.
		return shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl();
	}
}

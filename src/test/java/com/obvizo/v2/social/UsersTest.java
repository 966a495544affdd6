package com.obvizo.v2.social;

import static com.obvizo.v2.social.SocialSupport.clickRow;
import static com.obvizo.v2.social.SocialSupport.currentPage;
import static com.obvizo.v2.social.SocialSupport.find;
import static com.obvizo.v2.social.SocialSupport.next;
import static com.obvizo.v2.social.SocialSupport.openSection;
import static com.obvizo.v2.social.SocialSupport.settings;
import static com.obvizo.v2.social.SocialSupport.shown;
import static com.obvizo.v2.social.SocialSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.activities.UsersSearchActivity;
import com.obvizo.v2.data.Settings;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The members of the app: lists, search, nearby, and their public profiles. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UsersTest {

	private TestBackend backend;

	@Before
	public void setUp() throws Exception {
		// The shipped settings; usersListOpensAPublicProfile swaps only the template through
		// settings.
		Settings.loadFromAssets();
		backend = TestBackend.start();
		String[] names = { "Anne", "Bruno", "Chloe" };
		String[] about = { "Organist", "Choir", "Reader" };
		JSONArray users = new JSONArray();
		// Counting down from 2 puts u2 Chloe (latitude 50.0) first in the feed and u0 Anne (48.0)
		// last, one degree of latitude apart each.
		for (int i = 2; i >= 0; i--) {
			// from south to north: Anne, Bruno, Chloe (listed from north to south)
			users.put(new JSONObject().put("id", "u" + i).put("type", "user").put("latitude", 48.0 + i).put("longitude", 2.0)
					.put("attribs", new JSONObject().put("displayName", names[i]).put("description", about[i]).put("location", "Town of " + names[i])));
		}
		// Only items are served for this section, with no infos block.
		backend.file("sections/users.json", new JSONObject().put("items", users).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The texts of the rows of a list, in their order (scrolled in or not). */
	private static List<String> rows(ListView list) {
		// Every visible, non-blank text of a row is appended in turn, so one row can add several
		// strings, such as a name then its distance.
		List<String> texts = new ArrayList<String>();
		// getView with no recycled view builds every row, scrolled out of sight or not; a list
		// with no adapter yet gives an empty result.
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			collect(list.getAdapter().getView(p, null, list), texts);
		}
		return texts;
	}

	private static void collect(View v, List<String> into) {
		// Only the view's own visibility counts here, not its parents'; blank texts are left out.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().trim().length() > 0) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
		}
	}

	/** The lists of the section's pages (one a sorting: alpha, nearby, recents). */
	private static List<ListView> pages(View v, List<ListView> into) {
		// Depth-first with parents before children, so the lists come in tree order; the test
		// reads index 0 as the alphabetical page and 1 as the nearby one.
		if (v instanceof ListView && v.isShown()) into.add((ListView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	private static void clickUser(Activity a, String name) {
		// The name's TextView may take no clicks itself, so the loop climbs to the cell or row
		// that holds the listener.
		View cell = find(a, name);
		while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
		cell.performClick();
	}

	private static void showsProfile(ProfilPublicDetailActivity detail, String name, String about) {
		// The detail's visible fragment page, where the name and description views are looked up.
		View page = currentPage(detail);
		assertEquals(name, ((TextView) page.findViewById(R.id.profile_name)).getText().toString());
		assertEquals(about, ((TextView) page.findViewById(R.id.profile_description)).getText().toString());
		// the profile's fields, each with its label
		assertTrue(shows(detail, "Town") && shows(detail, "Town of " + name));
	}

	@Test
	public void usersGridOpensAPublicProfile() throws Exception {
		SwipeActivity a = openSection("users").get();
		// find walks any view tree, so this wait does not depend on the section being a ListView.
		TestBackend.waitFor(() -> find(a, "Bruno") != null);
		clickUser(a, "Bruno");
		showsProfile(next(a, ProfilPublicDetailActivity.class), "Bruno", "Choir");
	}

	@Test
	public void usersListOpensAPublicProfile() throws Exception {
		// With the list template the section holds a ListView, which clickRow needs to find the
		// row through its adapter.
		settings(g -> g.getJSONObject("sections").getJSONObject("users").put("template", "USER_LIST_CLASSIC"));
		SwipeActivity a = openSection("users").get();
		clickRow(a, "Chloe");
		showsProfile(next(a, ProfilPublicDetailActivity.class), "Chloe", "Reader");
	}

	@Test
	public void usersNearTheDeviceComeFirstWithTheirDistance() throws Exception {
		// Permission, an enabled GPS provider and a fix at 50.0, 2.0 stamped with the current time
		// are all set before the section opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.0);
		here.setLongitude(2.0);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);

		SwipeActivity a = openSection("users").get();
		View decor = a.getWindow().getDecorView();
		// pages is run again on each check, since the nearby page may come later; Anne is the
		// farthest user, so her name shows the page is complete.
		TestBackend.waitFor(() -> pages(decor, new ArrayList<ListView>()).size() >= 2
				&& rows(pages(decor, new ArrayList<ListView>()).get(1)).contains("Anne"));
		// Chloe sits at the fix, 0.0 mi; Bruno is one degree of latitude south, about 111 km or
		// 69.1 mi; Anne two degrees, 138.2 mi; each row gives the name before its distance.
		List<ListView> pages = pages(decor, new ArrayList<ListView>());
		// the distances in miles, as the US locale of the test device wants
		assertEquals(List.of("Chloe", "0.0 mi", "Bruno", "69.1 mi", "Anne", "138.2 mi"), rows(pages.get(1)));
		// the first page lists them by name
		assertEquals(List.of("Anne", "Bruno", "Chloe"), rows(pages.get(0)));
	}

	/** Searching the users shows the ones found, which still show when the device turns, and opens one's profile */
	@Test
	public void searchTheUsers() throws Exception {
		// The first button on the right of the shown navbar starts the search; its intent is built
		// into a controller that is kept for recreate.
		SwipeActivity a = openSection("users").get();
		((ViewGroup) shown(a, R.id.template_navbar_buttons_right)).getChildAt(0).performClick();
		ActivityController<UsersSearchActivity> controller = Robolectric.buildActivity(UsersSearchActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// The first shown EditText of the search screen holds the keywords.
		EditText keywords = find(controller.get().getWindow().getDecorView(), EditText.class);
		keywords.setText("choir");
		// The keyboard's search action; "choir" must bring up Bruno, whose description is "Choir".
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> find(controller.get(), "Bruno") != null);
		// recreate replaces the activity with a new instance, as a turn of the device does; the
		// results are read again on the instance that controller.get now gives.
		controller.recreate();
		UsersSearchActivity search = controller.get();
		TestBackend.waitFor(() -> find(search, "Bruno") != null);
		// Anne's description is "Organist", so she must not be among the results.
		assertNull(find(search, "Anne"));
		clickUser(search, "Bruno");
		showsProfile(next(search, ProfilPublicDetailActivity.class), "Bruno", "Choir");
	}
}

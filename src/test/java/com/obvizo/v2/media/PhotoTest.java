/*
 * Robolectric tests of photo sections. setUp loads the shipped settings and starts a TestBackend
 * that serves five 400-pixel-wide PNGs, together with a "photos" section listing them in order as
 * p0 to p4 titled "Photo 0" to "Photo 4". openPhotos changes the section's template and reloads
 * the settings before opening it, so one test can open the grid, Pinterest and Instagram layouts
 * in turn. Tapping a list photo leads to PhotoDetailActivity, a pager over all five photos whose
 * TouchImageView pages zoom on a double tap, pan while zoomed and hide the bars on a tap. A
 * member's profile picture opens PictureDetailWithAnimationActivity. The looper runs in paused
 * mode, so asynchronous loading is awaited with waitFor and never assumed done.
 */
package com.obvizo.v2.media;

import static com.obvizo.v2.media.MediaSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.PictureDetailWithAnimationActivity;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoListInstagramToolbar;
import com.obvizo.v2.views.TouchImageView;
import com.obvizo.v2.views.cells.PhotoListInstagramCell;
import com.obvizo.v2.views.cells.PhotoListPinterestCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoTest {

	private TestBackend backend;
	private JSONObject settings;

	@Before
	public void setUp() throws Exception {
		// Reset before the settings are loaded, so the load lands on cleared state.
		reset();
		settings = shippedSettings();
		load(settings);
		backend = TestBackend.start();
		JSONArray items = new JSONArray();
		for (int i = 0; i < 5; i++) {
			// Every photo is 400 × 300; assertSecondPhotoShown checks the width 400 to prove the
			// image really loaded.
			servePng(backend, "p" + i + ".png", 400, 300);
			items.put(new JSONObject().put("id", "p" + i).put("type", "photo").put("title", "Photo " + i)
					.put("date", "2016-03-0" + (i + 1) + "T12:30:00+0100").put("photo", backend.server.getBaseUrl() + "/p" + i + ".png"));
		}
		// Items keep their insertion order, so list position 1 is p1, titled "Photo 1".
		backend.file("sections/photos.json", new JSONObject().put("items", items).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The template is changed on the shared settings object and loaded again, so the section
	 * opened next uses that layout.
	 */
	private Activity openPhotos(String template) throws Exception {
		section(settings, "photos").put("template", template);
		load(settings);
		return openSection("photos");
	}

	@Test
	public void gridAndPinterestOpenTheTappedPhotoAndInstagramShowsItsToolbar() throws Exception {
		Activity root = openPhotos("PHOTO_LIST_GRID");
		// The first photo_icon2 found is the second photo, position 1, as assertSecondPhotoShown
		// expects.
		waitFor(() -> root.findViewById(R.id.photo_icon2) != null && root.findViewById(R.id.photo_icon2).isShown());
		assertSecondPhotoShown(tapAndFollow(root, root.findViewById(R.id.photo_icon2)));

		Activity pinterest = openPhotos("PHOTO_LIST_PINTEREST");
		// Pinterest cells carry their list position; position 1 is the second photo.
		Predicate<View> secondCell = v -> v instanceof PhotoListPinterestCell && ((PhotoListPinterestCell) v).currentPosition == 1;
		waitFor(() -> find(pinterest.getWindow().getDecorView(), secondCell) != null);
		assertSecondPhotoShown(tapAndFollow(pinterest, find(pinterest.getWindow().getDecorView(), secondCell)));

		Activity instagram = openPhotos("PHOTO_LIST_INSTAGRAM");
		// The found view is the title text, so the loop climbs its parents up to the enclosing
		// PhotoListInstagramCell.
		View cell = waitForText(instagram, "Photo 1");
		while (!(cell instanceof PhotoListInstagramCell)) {
			cell = (View) cell.getParent();
		}
		assertFalse(cell.findViewById(R.id.photo_toolbar).isShown());
		tap(cell.findViewById(R.id.photo_icon));
		assertTrue(cell.findViewById(R.id.photo_toolbar).isShown());
		// On the Instagram layout a tap only reveals the cell's toolbar; no detail screen is
		// started.
		assertNull(shadowOf(instagram).getNextStartedActivity());
		// its favourite button keeps the photo; a listener set later hears the buttons instead of the cell
		PhotoListInstagramToolbar toolbar = cell.findViewById(R.id.photo_toolbar);
		// Child 1 of the toolbar is the favourite item; its first tap selects it.
		View favorite = toolbar.getChildAt(1);
		tap(favorite.findViewById(R.id.toolbar_item));
		assertTrue(favorite.isSelected());
		List<CommonToolbarItem> heard = new ArrayList<>();
		// Once a listener is set, the tap is reported to it and the item stays selected instead of
		// being toggled off.
		toolbar.setListener(heard::add);
		tap(favorite.findViewById(R.id.toolbar_item));
		assertEquals(List.of(favorite), heard);
		assertTrue(favorite.isSelected());
	}

	/** On the grid, the empty places beside the last row's one photo show nothing, and a tap there opens nothing */
	@Test
	public void theGridsEmptyPlacesOpenNothing() throws Exception {
		Activity root = openPhotos("PHOTO_LIST_GRID");
		waitFor(() -> root.findViewById(R.id.photo_icon2) != null && root.findViewById(R.id.photo_icon2).isShown());
		AbsListView list = find(root.getWindow().getDecorView(), AbsListView.class);
		// All rows fit on screen, so the last visible position is the last row; with five photos
		// that row holds one photo in photo_icon1.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		View lastRow = list.getChildAt(list.getChildCount() - 1);
		assertTrue(lastRow.findViewById(R.id.photo_icon1).isShown());

		// Any activity started while the section opened, such as the splash ad, is drained so only
		// one started by the tap could remain.
		while (shadowOf(root).getNextStartedActivity() != null) {
			// the ad the section opened with
		}
		// Tapping the empty photo_icon2 of the last row must start nothing, and that place stays
		// hidden.
		tap(lastRow.findViewById(R.id.photo_icon2));
		assertNull(shadowOf(root).getNextStartedActivity());
		assertFalse(lastRow.findViewById(R.id.photo_icon2).isShown());
	}

	/**
	 * Checks the detail screen of position 1: pager index 1, a 1-based "2 / 5" title over the five
	 * photos, and a loaded 400-wide image.
	 */
	private void assertSecondPhotoShown(Activity detail) throws Exception {
		assertEquals(PhotoDetailActivity.class, detail.getClass());
		assertEquals(1, pagerOf(detail).getCurrentItem());
		assertEquals("2 / 5", ((CommonNavbar) detail.findViewById(R.id.navbar)).getTitle().getText().toString());
		TouchImageView image = (TouchImageView) currentPage(detail).getView().findViewById(R.id.photo_image);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(400, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void thePhotoDetailSwipesFromPhotoToPhotoZoomsOneAndHidesItsBarsOnATap() throws Exception {
		Activity root = openPhotos("PHOTO_LIST_GRID");
		waitFor(() -> root.findViewById(R.id.photo_icon1) != null && root.findViewById(R.id.photo_icon1).isShown());
		// The first photo_icon1 is position 0, so the pager starts on the first photo.
		PhotoDetailActivity detail = (PhotoDetailActivity) tapAndFollow(root, root.findViewById(R.id.photo_icon1));
		TouchImageView image = (TouchImageView) currentPage(detail).getView().findViewById(R.id.photo_image);
		waitFor(() -> image.getDrawable() != null);
		CommonNavbar navbar = (CommonNavbar) detail.findViewById(R.id.navbar);

		// zoomed, a drag pans the photo and the pager stays
		doubleTap(image);
		assertEquals(2f, image.getCurrentZoom(), 0.01f);
		// Zoomed in, a drag over half the width pans the image, and the pager must stay on page 0.
		drag(image, -image.getWidth() / 2f, 0);
		assertEquals(0, pagerOf(detail).getCurrentItem());
		doubleTap(image);
		assertEquals(1f, image.getCurrentZoom(), 0.01f);

		// unzoomed, it swipes to the next photo
		drag(image, -image.getWidth() * 0.8f, 0);
		assertEquals(1, pagerOf(detail).getCurrentItem());
		assertEquals("2 / 5", navbar.getTitle().getText().toString());

		// a tap hides the bars
		TouchImageView second = (TouchImageView) currentPage(detail).getView().findViewById(R.id.photo_image);
		tap(second);
		// A single tap hides the bars by making the navbar INVISIBLE, not GONE, and clearing its
		// visible flag.
		assertFalse(navbar.getIsVisible());
		assertEquals(View.INVISIBLE, navbar.getVisibility());
	}

	@Test
	public void aMembersPictureOpensFullScreenWhereItZoomsAndATapClosesIt() throws Exception {
		// A "users" section with one member whose photo is p0.png from the same server.
		backend.file("sections/users.json", new JSONObject().put("items", new JSONArray().put(new JSONObject().put("type", "user")
				.put("userId", "u1").put("urlPhoto", backend.server.getBaseUrl() + "/p0.png")
				.put("attribs", new JSONObject().put("displayName", "Member 1")))).toString());
		Activity root = openSection("users");
		Activity member = tapAndFollow(root, waitForText(root, "Member 1"));
		View picture = member.findViewById(R.id.profile_picture);
		// The picture gets its click listener only after it has loaded, so the test waits for it
		// before tapping.
		waitFor(() -> picture.hasOnClickListeners());
		Activity full = tapAndFollow(member, picture);
		assertEquals(PictureDetailWithAnimationActivity.class, full.getClass());
		TouchImageView image = (TouchImageView) full.findViewById(R.id.photo_image);
		waitFor(() -> image.getDrawable() != null);

		doubleTap(image);
		assertEquals(2f, image.getCurrentZoom(), 0.01f);
		doubleTap(image);
		assertEquals(1f, image.getCurrentZoom(), 0.01f);
		// Zooming in and out must not close the full-screen view; only the single tap after it
		// does.
		assertFalse(full.isFinishing());
		tap(image);
		// Closing runs through animation frames, so frames are advanced before checking that the
		// activity is finishing.
		frames(full);
		assertTrue(full.isFinishing());
	}
}

/*
 * Sends a text, a photo and a video through the submit section and checks what the backend stored
 * for each. submit drives one service's detail screen: it clicks the cell at the service's
 * position and builds the started activity, answers its file picker with a file from Gallery,
 * fills in the e-mail and the text, and presses the last navbar button. For photos it then keeps
 * the original size, and it waits for the sent dialog and confirms it. The assertions read
 * numbered submission and mail files from backend.dir, and they expect them numbered in the order
 * of the three calls: 1 for the text, 2 for the photo, 3 for the video.
 */
package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SubmitDetailClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.cells.SubmitListClassicCell;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest extends SectionTestBase {

	private JSONObject read(String path) throws Exception {
		// Reads a file that the backend wrote under its directory as UTF-8 JSON; a missing file
		// throws before any assertion runs.
		return new JSONObject(new String(Files.readAllBytes(new File(backend.dir, path).toPath()), StandardCharsets.UTF_8));
	}

	/** Opens the service's screen from the section, picks the file it asks for, fills it and sends it */
	private void submit(SwipeActivity root, int service, String file, String text) throws Exception {
		// Clears the recorded dialogs so that the checks below see only this submission's dialogs;
		// the previous call's sent dialog would otherwise match the wait at once.
		ShadowDialog.reset();
		// Services are picked by position among the section's cells: the test uses 0 for text, 1
		// for photo and 2 for video.
		views(shown(root).getView(), SubmitListClassicCell.class).get(service).performClick();
		SubmitDetailClassicActivity detail = next(root);
		if (file != null) {
			// A service with a file starts a picker for a result; it is answered with the URI from
			// Gallery.add, which files names ending in .mp4 under video and all others under
			// images.
			Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
			shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK,
					new Intent().setData(Gallery.add(file.endsWith(".mp4") ? "video" : "images", file)));
		}
		((EditText) detail.findViewById(R.id.submit_detail_classic_email_edittext)).setText("jo@example.org");
		((EditText) detail.findViewById(R.id.submit_detail_classic_text_edittext)).setText(text);
		// The send button is taken as the last CommonNavbarButton in depth-first order under the
		// navbar.
		List<CommonNavbarButton> buttons = views(detail.findViewById(R.id.navbar), CommonNavbarButton.class);
		buttons.get(buttons.size() - 1).performClick();
		ShadowLooper.idleMainLooper();
		// Only photos are asked for a size, and the negative button keeps the original. The wait
		// that follows excludes ProgressDialog because it extends AlertDialog: the dialog shown
		// while sending would otherwise pass for the sent dialog.
		if (file != null && !file.endsWith(".mp4")) {
			// The photo's size: as it is
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		// Sent: the app says so, and its OK closes the screen
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idles so that the neutral button's handler has run before the screen is checked to be
		// finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void textPhotoAndVideoAreSubmitted() throws Exception {
		Gallery.install();
		// Opened once; the three submissions all go through this one root activity and its section
		// fragment.
		SwipeActivity root = open("submit");

		submit(root, 0, null, "Hello");
		submit(root, 1, "chapel.jpg", "A photo");
		submit(root, 2, "choir.mp4", "A video");

		// The text submission's author comes from the e-mail field, its content from the text
		// field, and its files array is empty.
		JSONObject text = read("submissions/1.json");
		assertEquals("jo@example.org", text.getString("author"));
		assertEquals("Hello", text.getString("content"));
		assertEquals(0, text.getJSONArray("files").length());
		assertEquals("photo", read("submissions/2.json").getJSONArray("files").getJSONObject(0).getString("type"));
		// The photo's upload, stored under submissions/2, is read as UTF-8 and must equal the
		// file's name.
		assertEquals("chapel.jpg", new String(Files.readAllBytes(new File(backend.dir, "submissions/2/chapel.jpg").toPath()), StandardCharsets.UTF_8));
		assertEquals("video", read("submissions/3.json").getJSONArray("files").getJSONObject(0).getString("type"));
		// Each submission also yields a numbered mail whose item names the kind sent; the third
		// also carries the section id.
		assertEquals("text", read("mails/1.json").getString("item"));
		assertEquals("photo", read("mails/2.json").getString("item"));
		assertEquals("video", read("mails/3.json").getString("item"));
		assertEquals("submit", read("mails/3.json").getString("section_id"));
	}
}

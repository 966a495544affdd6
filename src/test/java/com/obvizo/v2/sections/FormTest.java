/*
 * Drives a form section whose fields cover text, number, radio, checkbox, spinner, date, time,
 * address and photo inputs. Before each test, the Gallery provider is installed and the form is
 * opened, and its container is kept. The field helper looks a field up by id, type fills its
 * EditTexts in order, send taps the container's last child and reports whether a dialog appeared,
 * and press clicks a dialog button and runs pending work. One test fills every field and confirms,
 * then reads the JSON and photo file the backend stored under forms/form. The other checks that
 * bad or missing values bring no confirmation and that cancelling stores nothing.
 */
package com.obvizo.v2.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.fragments.forms.FormsListClassic;
import com.obvizo.v2.views.Forms.GBFieldCommon;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FormTest extends SectionTestBase {

	private SwipeActivity root;
	private LinearLayout form;

	@Before
	public void openForm() {
		// Clears uris from earlier tests and registers the provider under the media store
		// authority, before the photo field can query it.
		Gallery.install();
		root = open("form");
		FormsListClassic fragment = shown(root);
		form = (LinearLayout) fragment.getView().findViewById(R.id.form_container);
	}

	/**
	 * Linear search over every GBFieldCommon in the form. An unknown id throws AssertionError, so
	 * the test fails instead of working with a null field.
	 */
	private GBFieldCommon field(String id) {
		for (GBFieldCommon f : views(form, GBFieldCommon.class)) {
			if (id.equals(f.getFieldId())) {
				return f;
			}
		}
		throw new AssertionError("no field " + id);
	}

	private void type(String fieldId, String... texts) {
		// Texts are given to the field's EditTexts in the order views returns them. Extra
		// EditTexts keep their text, and more texts than EditTexts throws
		// IndexOutOfBoundsException. For example, the address field takes five texts, the second
		// one empty.
		java.util.List<EditText> edits = views(field(fieldId), EditText.class);
		for (int i = 0; i < texts.length; i++) {
			edits.get(i).setText(texts[i]);
		}
	}

	/** Taps the form's send button: true when the form asked for a confirmation (all its fields were right) */
	private boolean send() {
		// Reset first, so that a dialog left from an earlier send or picker is not taken as this
		// send's confirmation.
		ShadowDialog.reset();
		// The send button is taken to be the container's last child.
		form.getChildAt(form.getChildCount() - 1).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog() != null;
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void everyKindOfFieldIsFilledAndSent() throws Exception {
		type("name", "Jo");
		type("email", "jo@example.org");
		type("message", "Two lines\nof text");
		type("subject", "Visit");
		type("phone", "+33 1 00 00 00 00");
		type("website", "www.example.org");
		// A comma decimal is typed here; the sent JSON is expected to hold it as 3.5.
		type("guests", "3,5");
		// The second radio button is chosen, and its sent value is Prayer meeting.
		views(field("visittype"), RadioButton.class).get(1).performClick();
		views(field("interests"), CheckBox.class).get(0).performClick();
		views(field("interests"), CheckBox.class).get(2).performClick();
		// Spinner position 2 is expected to be sent as South.
		views(field("parish"), Spinner.class).get(0).setSelection(2);

		views(field("date"), TextView.class).get(1).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 3 is April, which matches the sent date
		// checked below.
		date.updateDate(2016, 3, 10);
		press(date, DialogInterface.BUTTON_POSITIVE);
		views(field("time"), TextView.class).get(1).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		press(time, DialogInterface.BUTTON_POSITIVE);

		// 12,5 is expected to be sent as 12.50, with the comma turned into a point and two
		// decimals.
		type("donation", "12,5");
		type("address", "1 rue de la Paix", "", "Paris", "IDF", "75002");

		// The photo comes from the gallery the field opens
		views(field("photo"), TextView.class).get(1).performClick();
		// The photo field starts an ACTION_PICK for a result. The answer carries a Gallery uri,
		// which the app can resolve through Gallery.query.
		Intent pick = shadowOf(root).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(root).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Gallery.add("images", "chapel.jpg")));

		assertTrue(send());
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The toast is polled until the success text shows, since sending finishes after the
		// dialog closes.
		TestBackend.waitFor(() -> "Thank you, the form was sent".equals(ShadowToast.getTextOfLatestToast()));

		// The first submission is stored as forms/form/1.json, with the field values under datas.
		JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(backend.dir, "forms/form/1.json").toPath()), StandardCharsets.UTF_8));
		JSONObject datas = sent.getJSONObject("datas");
		assertEquals("Jo", datas.getString("name"));
		assertEquals("Two lines\nof text", datas.getString("message"));
		assertEquals("3.5", datas.getString("guests"));
		assertEquals("Prayer meeting", datas.getString("visittype"));
		assertEquals("[\"Choir\",\"Bible study\"]", datas.getJSONArray("interests").toString());
		assertEquals("South", datas.getString("parish"));
		assertEquals("2016-04-10", datas.getString("date"));
		assertEquals("09:05", datas.getString("time"));
		assertEquals("12.50", datas.getString("donation"));
		assertEquals("Paris", datas.getJSONObject("address").getString("city"));
		assertFalse(datas.has("visit"));
		// The photo is left out of the JSON and stored as its own file. Gallery.add wrote the
		// file's name as its content, so the stored bytes are compared with that name.
		assertFalse(datas.has("photo"));
		assertEquals("chapel.jpg", new String(Files.readAllBytes(new File(backend.dir, "forms/form/1/photo-chapel.jpg").toPath()), StandardCharsets.UTF_8));
		// A sent form is emptied
		assertEquals("", views(field("name"), EditText.class).get(0).getText().toString());
	}

	@Test
	public void formWithAnEmptyRequiredFieldOrAValueOfTheWrongFormatIsNotSent() throws Exception {
		// A valid email is typed first, so that an empty name is the only reason the first send is
		// refused.
		type("email", "jo@example.org");
		assertFalse("name is required", send());
		type("name", "Jo");
		// Each pair is a field id and a value it must refuse. For example, 12.555 has three
		// decimals and -3 is negative.
		String[][] wrong = { { "donation", "12.555" }, { "donation", "12,5 EUR" }, { "donation", "-3" }, { "email", "jo@example" },
				{ "website", "not a site" }, { "guests", "three" }, { "phone", "call me" } };
		for (String[] value : wrong) {
			type(value[0], value[1]);
			assertFalse(value[1], send());
			// After each check the field is reset: email to a valid address, the other fields to
			// empty. Only the one value under test can then block the send.
			type(value[0], value[0].equals("email") ? "jo@example.org" : "");
		}
		type("donation", "7");
		assertTrue(send());
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The negative button cancels the send, and the forms directory not existing shows that
		// nothing was stored.
		assertFalse(new File(backend.dir, "forms").exists());
	}
}

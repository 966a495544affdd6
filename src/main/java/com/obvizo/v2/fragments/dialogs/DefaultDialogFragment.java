/*
 * Builds a dialog that the user can leave only through its buttons, from strings held in the
 * fragment's arguments and listeners held in fields. newInstance stores the title, text and button
 * labels in the argument bundle; the caller then sets the listeners, and onCreateDialog reads the
 * bundle back and adds only the title and buttons whose label passes Utils.isStringValid. The
 * listeners are not in the bundle, so they must be set before the dialog is created, and a
 * fragment rebuilt from its arguments alone has null listeners.
 */
package com.obvizo.v2.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvizo.v2.utils.Utils;

/**
 * An alert with a title, a text and two or three buttons, each with its listener.
 */
public class DefaultDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_TEXT = "text";
	private static final String ARG_POSITIVE = "positiveButton";
	private static final String ARG_NEGATIVE = "negativeButton";
	private static final String ARG_NEUTRAL = "neutralButton";

	/**
	 * Plain fields, not saved with the arguments; a null listener still gives a button, which then
	 * only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener mOnPositiveButtonClickListener;
	private DialogInterface.OnClickListener mOnNegativeButtonClickListener;
	private DialogInterface.OnClickListener mOnNeutralButtonClickListener;

	public static DefaultDialogFragment newInstance(String title, String text, String positiveButton, String negativeButton) {
		// The null neutral label makes onCreateDialog skip the neutral button, giving at most two
		// buttons.
		return newInstance(title, text, positiveButton, negativeButton, null);
	}

	public static DefaultDialogFragment newInstance(String title, String text, String positiveButton, String negativeButton, String neutralButton) {
		DefaultDialogFragment fragment = new DefaultDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TEXT, text);
		args.putString(ARG_POSITIVE, positiveButton);
		args.putString(ARG_NEGATIVE, negativeButton);
		args.putString(ARG_NEUTRAL, neutralButton);
		fragment.setArguments(args);
		// The answer decides what follows: the alert goes only through its buttons
		fragment.setCancelable(false);
		return fragment;
	}

	public void setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		mOnPositiveButtonClickListener = listener;
	}

	public void setOnNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		mOnNegativeButtonClickListener = listener;
	}

	public void setOnNeutralButtonClickListener(DialogInterface.OnClickListener listener) {
		mOnNeutralButtonClickListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The title is optional, but the message is set even when the text is null or empty.
		if (Utils.isStringValid(args.getString(ARG_TITLE)))
			builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getString(ARG_TEXT));
		// A button whose label is invalid is left out, and its listener, if set, is never used.
		if (Utils.isStringValid(args.getString(ARG_POSITIVE)))
			builder.setPositiveButton(args.getString(ARG_POSITIVE), mOnPositiveButtonClickListener);
		if (Utils.isStringValid(args.getString(ARG_NEGATIVE)))
			builder.setNegativeButton(args.getString(ARG_NEGATIVE), mOnNegativeButtonClickListener);
		if (Utils.isStringValid(args.getString(ARG_NEUTRAL)))
			builder.setNeutralButton(args.getString(ARG_NEUTRAL), mOnNeutralButtonClickListener);
		return builder.create();
	}
}

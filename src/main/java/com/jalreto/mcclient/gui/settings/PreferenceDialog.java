/*
 * Base for one setting's dialog: a subclass supplies the entered text through getInput(), which is
 * read only when OK is pressed.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * The dialog of one setting: OK hands its input to the change listener of the setting's
 * preference.
 */
public abstract class PreferenceDialog {

	protected final AlertDialog.Builder dialogBuilder;

	public PreferenceDialog(Context context, final Preference caller, int titleId) {
		dialogBuilder = new AlertDialog.Builder(context).setTitle(titleId)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The preference must have a change listener; its boolean result is
						// ignored, so storing the value is up to that listener.
						caller.getOnPreferenceChangeListener().onPreferenceChange(caller, getInput());
					}
				}).setNegativeButton(android.R.string.cancel, null);
	}

	public abstract String getInput();

	public AlertDialog show() {
		return dialogBuilder.show();
	}
}

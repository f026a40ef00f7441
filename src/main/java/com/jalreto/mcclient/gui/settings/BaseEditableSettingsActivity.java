/*
 * An editable preference screen: each setting opens a text dialog, and typed values are kept in
 * memory by key until saveSettings writes them to the default preferences. The menu's Save and
 * Apply go to EditableSettingsCallback, Back saves and closes, and notifySettingsSaved makes a
 * running SIP service take the new values.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A settings screen whose values are typed in a TextInputDialog each. Save (and Back) stores
 * them; Apply stores them and has the service take them at once (EditableSettingsCallback).
 */
public abstract class BaseEditableSettingsActivity extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener {

	private static final int MENU_SAVE = 1;

	private static final int MENU_APPLY = 2;

	public boolean settingsSaved;

	private final int preferencesId;

	/**
	 * Made at field initialisation with this activity, so the callback that gets the menu clicks
	 * holds this screen.
	 */
	private final EditableSettingsListener listener = new EditableSettingsCallback(this);

	/** The values typed in and not stored yet, by key. */
	private final Map<String, String> editedValues = new HashMap<String, String>();

	protected BaseEditableSettingsActivity(int preferencesId) {
		this.preferencesId = preferencesId;
	}

	/** The kind of text that a setting takes, told by its key. */
	private static InputType[] getInputTypes(String key) {
		// The exact key "password" is checked before the patterns below and wins over them.
		if (key.equals("password")) {
			return new InputType[] { InputType.PASSWORD };
		}
		// matches needs the whole key, so "sip_port" or "register_timeout" give POSITIVE_NUMBER,
		// while a bare "port" matches no pattern.
		if (key.matches(".*_(port|timeout|mode|length)")) {
			return new InputType[] { InputType.POSITIVE_NUMBER };
		}
		// For example "voicemail_number" gives PHONE_NUMBER; any other key, such as
		// "server_address", gives null, meaning no input type.
		return key.matches(".*_(number|numbers|prefix|suffix)") ? new InputType[] { InputType.PHONE_NUMBER } : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(preferencesId);
	}

	/** A setting chosen: its dialog opens with the value that it has now. */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		String key = preference.getKey();
		// An edit not yet stored wins over the stored value; a key never stored opens with "".
		String value = editedValues.containsKey(key) ? editedValues.get(key)
				: PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
		// With this activity as change listener, a change of this preference goes to
		// onPreferenceChange.
		preference.setOnPreferenceChangeListener(this);
		TextInputDialog.create(this, preference, R.layout.text_input_dialog, preference.getTitleRes(),
				TextInputDialog.NO_VALUE, TextInputDialog.NO_VALUE, value, getInputTypes(key)).show();
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// The value is taken as a String; a second edit of the same key replaces the first.
		editedValues.put(preference.getKey(), (String) value);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SAVE, 0, R.string.settings_save);
		menu.add(0, MENU_APPLY, 0, R.string.settings_apply);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE:
			listener.onSaveClicked();
			return true;
		case MENU_APPLY:
			listener.onApplyClicked();
			return true;
		default:
			// Any other item falls back to the activity's default handling.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; onKeyBack closes the screen itself after saving.
		onKeyBack();
	}

	/** Stores the values typed in. */
	public boolean saveSettings() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		for (Map.Entry<String, String> entry : editedValues.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// The map is emptied before the commit, so the edits leave memory even when commit returns
		// false.
		editedValues.clear();
		// commit writes at once and returns whether the write succeeded.
		return editor.commit();
	}

	/** Leaves the screen; the values typed in are stored first. */
	public void onKeyBack() {
		saveSettings();
		finish();
	}

	/** The running service reads the settings again and registers anew. */
	public static void notifySettingsSaved() {
		// Settings are reloaded even when the service is not running; only a running service gets
		// the restart.
		CommonUtils.refreshSettings();
		if (SipService.isRunning()) {
			SipService.getInstance().scheduleEngineRestart();
		}
	}
}

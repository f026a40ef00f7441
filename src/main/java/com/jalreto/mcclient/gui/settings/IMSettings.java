/*
 * Presence-state picker: lists the presence_states strings, stores the tapped position, publishes
 * the matching state when IM is on, and then closes.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.util.CommonUtils;

/**
 * The presence state of the client: the states with their icons. The chosen one is stored and,
 * when IM is on, published.
 */
public class IMSettings extends ListActivity {

	private static final String TAG = "IMSettings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new IMSettingsAdapter(this, this, getResources().getStringArray(R.array.presence_states)));
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("presence_state", String.valueOf(position)).commit();
		if (AppConfig.isImEnabled()) {
			try {
				// fromIndex gets the same position, so the list order and PresenceState's index
				// order must agree.
				SipManager.getInstance().publishPresence(PresenceState.fromIndex(position));
			} catch (Exception e) {
				// A failed PUBLISH is only logged; the choice stays stored and the screen still
				// closes.
				CommonUtils.logException(TAG, "PUBLISH failed", e);
			}
		}
		finish();
	}
}

/*
 * Shows the roaming_reminder layout and finishes when its OK view is clicked.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.aastra.aastramc.gui.R;

/**
 * Reminds the user, once a roaming period, that a handover to GSM costs roaming charges. OK closes it.
 */
public class RoamingReminderActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roaming_reminder);
		findViewById(R.id.roamingReminderOk).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Finishing is all OK does; this activity stores nothing about the reminder having been
		// shown.
		finish();
	}
}

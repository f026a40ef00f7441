/*
 * Fills the two text views of the call_card layout from the starting intent's extras, once, in
 * onCreate; nothing else in the activity updates them afterwards.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;

/**
 * The call card of an HTTPS call-back (action com.jalreto.mcclient.service.CALLBACK_STARTED): the
 * contact's name and the number that the PBX calls back, from the extras of the intent.
 */
public class CallCard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, which would otherwise find
		// no views.
		setContentView(R.layout.call_card);
		((TextView) findViewById(R.id.callCardName)).setText(getIntent().getStringExtra(
				"com.jalreto.mcclient.service.CONTACT_NAME"));
		((TextView) findViewById(R.id.callCardNumber)).setText(getIntent().getStringExtra(
				"com.jalreto.mcclient.service.PHONE_NUMBER"));
	}
}

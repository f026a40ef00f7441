/*
 * Lists the About rows in a fixed order through AboutInfoAdapter, taking the texts from
 * VersionInfo.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.ListActivity;
import android.os.Bundle;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.gui.VersionInfo;

import java.util.Arrays;

/**
 * The About screen: the product banner, the version, and the build date and number.
 */
public class AboutInfo extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first row has titleId 0, so it shows the about text with no title; each of the other
		// three pairs a title resource with a value.
		setListAdapter(new AboutInfoAdapter(this, this, Arrays.asList(
				new AboutItem(0, VersionInfo.getAboutText()),
				new AboutItem(R.string.about_version, VersionInfo.getVersionLabel()),
				new AboutItem(R.string.about_build_date, VersionInfo.BUILD_DATE),
				new AboutItem(R.string.about_build_number, VersionInfo.BUILD_NUMBER))));
	}
}

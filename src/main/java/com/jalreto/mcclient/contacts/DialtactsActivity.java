/*
 * Builds two action-bar tabs, each driven by its own TabListener that adds or reattaches the tab's
 * fragment by tag; the options menu holds one item that opens the settings.
 */
package com.jalreto.mcclient.contacts;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.callhistory.CallHistoryFragment;
import com.jalreto.mcclient.gui.BlustarWebFragment;
import com.jalreto.mcclient.gui.settings.SettingsScreen;

/**
 * The main screen: action-bar tabs with the call history and the web portal, and a menu that
 * opens the settings.
 */
public class DialtactsActivity extends SherlockFragmentActivity {

	private static final int MENU_SETTINGS = 1;

	/** When set, the Back key of the call history sends the **42 code to the PBX line. */
	public static boolean sendCodeOnBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The first tab added becomes the selected one, so its listener shows the call history at
		// once.
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_call_history)
				.setTabListener(new TabListener(this, "history", CallHistoryFragment.class)));
		// The tags "history" and "portal" let TabListener find fragments kept across a recreation
		// instead of adding them twice.
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_web_portal)
				.setTabListener(new TabListener(this, "portal", BlustarWebFragment.class)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(this, SettingsScreen.class));
			// true marks the item as handled; every other item goes to the superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

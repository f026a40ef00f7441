/*
 * Keeps whether a tab of the main screen is visible: the host's onShown and onHidden calls set the
 * flag and isShown reads it.
 */
package com.jalreto.mcclient.gui;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A tab of the main screen. The host calls onShown when the tab becomes visible and onHidden
 * when another tab is chosen.
 */
public class BaseFragment extends SherlockFragment {

	/** Read from worker threads too, so a plain flag. */
	private volatile boolean shown = false;

	public BaseFragment() {
		super();
	}

	public boolean isShown() {
		return shown;
	}

	public void onShown() {
		shown = true;
	}

	public void onHidden() {
		shown = false;
	}
}

/*
 * Creates the tab's fragment once and then only detaches and reattaches it, so the instance
 * survives tab switches; BaseFragment subclasses are also told when they are shown or hidden.
 */
package com.jalreto.mcclient.contacts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.jalreto.mcclient.gui.BaseFragment;

/**
 * Shows the fragment of a tab of the main screen while the tab is chosen.
 */
final class TabListener implements ActionBar.TabListener {

	private final DialtactsActivity activity;

	private final String tag;

	private final Class<? extends Fragment> fragmentClass;

	private Fragment fragment;

	TabListener(DialtactsActivity activity, String tag, Class<? extends Fragment> fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		// Finds a fragment that the FragmentManager kept across a recreation, so it is reattached
		// rather than duplicated.
		fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		if (fragment == null) {
			// Fragment.instantiate needs a public no-argument constructor in fragmentClass.
			fragment = Fragment.instantiate(activity, fragmentClass.getName());
			transaction.add(android.R.id.content, fragment, tag);
		} else {
			transaction.attach(fragment);
		}
		// The transaction is only queued here, so onShown runs before the fragment is actually
		// attached.
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onShown();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		if (fragment != null) {
			// Detaching keeps the fragment in the manager but tears down its view.
			transaction.detach(fragment);
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).onHidden();
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
}

package com.jalreto.mcclient.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.aastra.aastramc.gui.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;
import com.jalreto.mcclient.AppConfig;

/**
 * Shows the configured web URL in a WebView. It remembers the URL last loaded so that a changed
 * configuration can be detected on recreate and resume.
 */
public class BlustarWebFragment extends SherlockFragment {
	
	private static final String TAG = "BlustarWebFragment";
	
	private static final String URL_KEY = "com.jalreto.mcclient.gui.BlustarWebFragment.USED_BLUSTAR_WEB_URL_KEY";
	
	private BlustarWebView webView;
	/**
	 * Null until a URL has been loaded or restored. While it is null or empty, no change check is
	 * made.
	 */
	private String url = null;
	
	public BlustarWebFragment() {
	}
	
	/*
	 * Load the current configured BluStar Web URL in the Web view and store it in the 
	 * class instance variable 'url' for future reference.
	 */
	private void reloadUrl() {
		// Before onCreateView has set the view, nothing is loaded and url stays as it was.
		if (this.webView != null) {
			this.url = AppConfig.getBlustarWebUrl();
			this.webView.loadUrl(this.url);	
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.blustar_web, container, false);
		this.webView = (BlustarWebView) view.findViewById(R.id.blustar_webview);
		
		WebSettings settings = this.webView.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLightTouchEnabled(true);
		settings.setNeedInitialFocus(true);
		
		this.webView.setWebViewClient(new BlustarWebViewClient(this));
		
		// The restored URL is the one the saved WebView state belongs to. The comparison below
		// depends on it.
		if (savedInstanceState != null && savedInstanceState.containsKey(URL_KEY)) {
			this.url = savedInstanceState.getString(URL_KEY);
		}
		
		//
		// If the configured BluStar Web URL has changed, load the new URL. Otherwise let
		// the WebView restore its saved state, and load the URL anew if that is not possible.
		//
		if (CommonUtils.isNotEmpty(this.url) && !this.url.equals(AppConfig.getBlustarWebUrl())) {
			//
			// In this case, the configured BluStar web URL has changed since the 
			// URL was last loaded, i.e. the saved state refers to an obsolete page
			// that must not be recreated.
			//
			CommonUtils.log(TAG, "onCreateView(): configured BluStar Web URL has changed, loading new URL...", LogLevel.DEBUG);
			reloadUrl();
		}
		else if (this.webView.restoreState(savedInstanceState) == null) {
			//
			// In this case, no WebView state could be restored from savedInstanceState.
			// Load the URL anew in the Web view in order to get a page to work with...
			//
			CommonUtils.log(TAG, "onCreateView(): restoration of WebView state not possible, loading URL anew...", LogLevel.DEBUG);
			reloadUrl();
		}
		else {
			CommonUtils.log(TAG, "onCreateView(): successfully restored state of WebView", LogLevel.DEBUG);
		}

		return view;
	}
	
	@Override
	public void onResume() {
		/*
		 * Reload the page if the configured BluStar Web URL has changed meanwhile.
		 */
		if (CommonUtils.isNotEmpty(this.url) && !this.url.equals(AppConfig.getBlustarWebUrl())) {
			CommonUtils.log(TAG, "onResume()(): BluStar Web URL has changed, reloading page with new URL...", LogLevel.DEBUG);
			reloadUrl();
		}
		
		// The change check runs before super.onResume().
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		/*
		 * Save the WebView state and the used URL in the bundle so that they can be
		 * restored in the onCreateView() callback from the same bundle.
		 */
		CommonUtils.log(TAG, "onSaveInstanceState(): saving state of WebView...", LogLevel.DEBUG);
		this.webView.saveState(outState);
		// A null url is stored as a null entry. On restore, containsKey is then true but url
		// becomes null again, so the restoreState branch is taken.
		outState.putString(URL_KEY, this.url);
		
		super.onSaveInstanceState(outState);
	}	
	
}

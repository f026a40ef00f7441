/*
 * A WebViewClient that keeps the web fragment it serves and overrides none of the platform's
 * callbacks.
 */
package com.jalreto.mcclient.gui;

import android.webkit.WebViewClient;

/**
 * The web portal's client: with it, the links of the portal open in its view, not in a browser.
 */
public class BlustarWebViewClient extends WebViewClient {

	final BlustarWebFragment fragment;

	public BlustarWebViewClient(BlustarWebFragment fragment) {
		this.fragment = fragment;
	}
}

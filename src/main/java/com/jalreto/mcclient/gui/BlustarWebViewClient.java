package com.jalreto.mcclient.gui;

import android.webkit.WebViewClient;

public class BlustarWebViewClient extends WebViewClient {

	public BlustarWebViewClient(BlustarWebFragment blustarWebFragment) {
		throw new UnsupportedOperationException("Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal");
	}
}

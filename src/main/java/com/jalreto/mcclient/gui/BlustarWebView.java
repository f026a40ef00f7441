package com.jalreto.mcclient.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BlustarWebView extends WebView {

	public BlustarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

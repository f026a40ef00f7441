/*
 * A WebView whose restoreState accepts a missing bundle and returns null instead of handing null
 * to the platform.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

public class BlustarWebView extends WebView {

	public BlustarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing to restore from no state: null, as a device's WebView answers. */
	@Override
	public WebBackForwardList restoreState(Bundle inState) {
		// A null bundle never reaches super.restoreState.
		return inState == null ? null : super.restoreState(inState);
	}
}

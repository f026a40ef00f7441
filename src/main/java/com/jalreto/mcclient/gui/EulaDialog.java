/*
 * Shows the end-user licence agreement until it is accepted. show() reads a flag from private
 * shared preferences and, if the flag is unset, builds a non-cancelable AlertDialog around a
 * scroll view holding a WebView with the bundled EULA page. Both buttons stay disabled until the
 * scroll view calls onBottomReached. Approving sets the flag, and each button reports its outcome
 * to the EulaListener.
 */
package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;

import com.aastra.aastramc.gui.R;

public final class EulaDialog implements EulaBottomListener {
	
	private static final String	TAG = "EulaDialog";
	
	private static final String SHOWN_KEY = "com.jalreto.mcclient.eula_already_shown";
	
	final EulaListener listener;
	
	private final Context context;
	
	private AlertDialog dialog;
	    
	public EulaDialog(Context context, EulaListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public final boolean show() {
		boolean dialogCreated = false;
		try {
			// Request shared preferences handle
			SharedPreferences prefs = this.context.getSharedPreferences("SharedPrefsMcClient",
					Context.MODE_PRIVATE);

			// Check EULA shown flag
			boolean eulaAlreadyShown = prefs.getBoolean(SHOWN_KEY, false);
	
			if (!eulaAlreadyShown) {
				
				String title = this.context.getString(R.string.eula_title);
				
				EulaScrollView scrollView = new EulaScrollView(this.context);
				// Load WebView with EULA file
				WebView wv = new WebView(this.context);
				wv.loadUrl("file:///android_asset/eula/it/eula.htm");
				// Add WebView to scroll view and display in dialog
				scrollView.addView(wv);
				scrollView.setBottomListener(this);
				// Create alert dialog
				this.dialog = new AlertDialog.Builder(this.context).setTitle(title)
				.setView(scrollView).setPositiveButton(R.string.dialog_approve, new EulaApproveListener(this, prefs))
				.setNegativeButton(R.string.dialog_cancel, new EulaCancelListener(this))
				.setOnKeyListener(new EulaKeyListener(this))
				.setCancelable(false).create();
				// The buttons can only be fetched after show(), so they are disabled here; the
				// user must scroll to the end before either one can be pressed.
				this.dialog.show();
				Button approve = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button cancel = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				approve.setEnabled(false);
				cancel.setEnabled(false);
				// Ok, we're fine
				dialogCreated = true;
			}
		} catch (Exception e) {
			// Any failure is only printed, and show() then returns false, the same result as when
			// the EULA was already accepted.
			e.printStackTrace();
		}

		return dialogCreated;
	}
	
	@Override
	public final void onBottomReached() {
		Log.d(TAG, "EULA bottom reached.");
		try {
			// If this runs before show() has created the dialog, the null dialog throws here and
			// the exception is only printed.
			Button approve = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			approve.setEnabled(true);
			cancel.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

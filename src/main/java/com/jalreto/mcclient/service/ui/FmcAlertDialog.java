/*
 * Collects messages into one alert text, separated by blank lines, and posts a ShowDialogRunnable
 * to the main looper so the dialog is shown on the UI thread whatever thread called showMessage.
 * setContext rebuilds the builder and dialog whenever a different non-null context arrives. When
 * it does, it clears the old message and shows the new dialog again if the old one was visible.
 * The title comes from a string resource and needs a context to be set first.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;

public class FmcAlertDialog extends Activity implements MessageDisplay {

	private final String tag = "FmcAlertDialog";

	private String title;

	AlertDialog.Builder dialogBuilder;

	volatile AlertDialog dialog;

	String message;

	private Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public FmcAlertDialog() {
		super();
		message = "";
	}

	public FmcAlertDialog(Context c) {
		super();
		setContext(c);
		message = "";
	}

	private boolean resetDialog() {
		boolean rv = false;
		if (dialog != null) {
			rv = dialog.isShowing();
			dialog.cancel();
			dialog = null;
			message = "";
		}
		dialogBuilder = new AlertDialog.Builder(context);
		dialog = dialogBuilder.create();
		configureDialog();
		return rv;
	}

	/**
	 * Settings go onto the builder, so they reach only dialogs built from it afterwards, such as
	 * the one from show() in setContext.
	 */
	final void configureDialog() {
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setNegativeButton(R.string.dialog_ok, new OkClickListener(this));
	}

	private void appendMessage(String msg) {
		if (message.length() == 0) {
			message += msg;
		} else {
			message = message + "\n\n" + msg;
		}
	}

	private void postUpdate() {
		handler.post(new ShowDialogRunnable(this));
	}

	public final void setContext(Context c) {
		if (c != null && context != c) {
			context = c;
			boolean wasShowing = false;
			if (dialog != null) {
				wasShowing = dialog.isShowing();
				dialog.cancel();
				dialog = null;
				message = "";
			}
			dialogBuilder = new AlertDialog.Builder(context);
			dialog = dialogBuilder.create();
			configureDialog();
			if (wasShowing) {
				dialog = dialogBuilder.show();
			}
		}
	}

	@Override
	public final void showMessage(String msg) {
		// Messages already shown are not added twice
		if (!CommonUtils.isEmpty(msg) && !message.contains(msg)) {
			if (message.length() == 0) {
				message += msg;
			} else {
				message = message + "\n\n" + msg;
			}
		}
		postUpdate();
	}

	@Override
	public void setTitle(int resid) {
		if (context != null) {
			title = context.getString(resid);
		}
	}

}

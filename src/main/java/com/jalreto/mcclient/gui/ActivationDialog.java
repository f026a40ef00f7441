/*
 * Each setState call builds and shows a new non-cancelable AlertDialog for the given state, with
 * fresh button listeners that get this object back. The constructor maps the state the dialog was
 * opened as to the first state shown, and keyInput exists only while the key-entry dialog is up.
 */
package com.jalreto.mcclient.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.aastra.aastramc.gui.R;

/**
 * The activation dialog: one AlertDialog per state, whose buttons drive the state machine of
 * ActivationClickListener and ActivationCancelListener.
 */
public final class ActivationDialog {

	private final Activity activity;

	/**
	 * The dialog of the current state; setState replaces it.
	 */
	AlertDialog alertDialog;

	ActivationState state;

	/** How the dialog was opened: ACTIVATE_NOW_OR_LATER, LICENSE_EXPIRED or KEY_INPUT_STARTED. */
	final ActivationState previousState;

	String activationKey;

	/**
	 * Set only by the key-entry state; every other setState clears it to null.
	 */
	EditText keyInput;

	/**
	 * Opens the dialog. LICENSE_EXPIRED starts at EXIPIRED_TRAIL and KEY_INPUT_STARTED at the key
	 * entry.
	 */
	public ActivationDialog(Activity activity, ActivationState openedAs) {
		this.activity = activity;
		this.previousState = openedAs;
		// Example: opened as LICENSE_EXPIRED, the first dialog is EXIPIRED_TRAIL with an activate
		// button and a cancel button; ACTIVATE_NOW_OR_LATER and any other start state are shown as
		// they are.
		switch (openedAs) {
		case LICENSE_EXPIRED:
			setState(ActivationState.EXIPIRED_TRAIL);
			break;
		case KEY_INPUT_STARTED:
			setState(ActivationState.ENTERING_ACTIVATION_KEY);
			break;
		default:
			setState(openedAs);
			break;
		}
	}

	public ActivationState getState() {
		return state;
	}

	/**
	 * Shows the dialog of the new state.
	 */
	final void setState(ActivationState newState) {
		state = newState;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.activation_title)
				.setCancelable(false);
		int positive = R.string.dialog_ok;
		int negative = R.string.dialog_cancel;
		// Cleared first, so a field from an earlier key-entry dialog cannot outlive it.
		keyInput = null;
		switch (newState) {
		case ACTIVATE_NOW_OR_LATER:
			builder.setMessage(R.string.activation_now_or_later);
			positive = R.string.activation_now;
			negative = R.string.activation_later;
			break;
		case EXIPIRED_TRAIL:
			builder.setMessage(R.string.activation_trial_expired);
			positive = R.string.activation_now;
			break;
		case ENTERING_ACTIVATION_KEY:
			builder.setMessage(R.string.activation_enter_key);
			keyInput = new EditText(activity);
			keyInput.setSingleLine();
			builder.setView(keyInput);
			break;
		case ACTIVATION_SUCCESS:
			builder.setMessage(R.string.activation_success);
			break;
		// ACTIVATION_FAILED and every state not named above end here: a failure message with a
		// retry button.
		default:
			builder.setMessage(R.string.activation_failed);
			positive = R.string.activation_retry;
			break;
		}
		builder.setPositiveButton(positive, new ActivationClickListener(this));
		// the result states have their positive button only: the cancel listener knows them not
		if (newState != ActivationState.ACTIVATION_SUCCESS && newState != ActivationState.ACTIVATION_FAILED) {
			builder.setNegativeButton(negative, new ActivationCancelListener(this));
		}
		// show() creates and displays the dialog at once, so it needs the UI thread and a live
		// activity.
		alertDialog = builder.show();
	}

	/**
	 * Leaves the dialog and goes on with the start of the client.
	 */
	final void proceedToFirstRun() {
		alertDialog.dismiss();
		// Only an MCClient activity starts the client; from any other activity this just closes
		// the dialog.
		if (activity instanceof MCClient) {
			((MCClient) activity).startClient();
		}
	}

	/**
	 * Leaves the dialog; what was running goes on as it was.
	 */
	final void proceedWithoutActivation() {
		alertDialog.dismiss();
	}
}

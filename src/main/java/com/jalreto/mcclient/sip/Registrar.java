/*
 * Sends REGISTER through SipManager with a RegisterListener that remembers the Expires it asked
 * for, then acts on the outcome. A refusal or timeout marks the line failed. An answer to an
 * unregister marks it unregistered. Any other answer marks it registered and arms a Timer. Every
 * change updates RoamingStateManager and posts message 40 with the status to SipService's handler.
 * When the Timer fires it calls register again, which sends a fresh REGISTER unless the account
 * was released in the meantime.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;
import com.jalreto.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

import javax.sip.header.ExpiresHeader;
import javax.sip.message.Response;

/**
 * Registers the account with the registrar of the settings and refreshes the registration
 * half-way through the time that the registrar granted.
 */
public final class Registrar {

	private static final String TAG = "Registrar";

	private final SipManager manager;

	private final SipAccount account;

	/**
	 * At most one pending refresh exists; cancelRefresh and scheduleRefresh both guard it with
	 * this object's lock.
	 */
	private Timer refresh;

	Registrar(SipManager manager, SipAccount account) {
		this.manager = manager;
		this.account = account;
	}

	public void register() {
		// A released account is never registered again, which also silences a refresh Timer that
		// fires after release.
		if (!account.isReleased()) {
			send(AppConfig.getRegisterExpires());
		}
	}

	/** Sends REGISTER with Expires 0. */
	void unregister() {
		// The refresh is cancelled first, so a timer cannot re-register after the unregister goes
		// out.
		cancelRefresh();
		send(0);
	}

	synchronized void cancelRefresh() {
		if (refresh != null) {
			refresh.cancel();
			refresh = null;
		}
	}

	private void send(int expires) {
		// Keeps the current registered flag and sets registering only when expires is positive, so
		// an unregister is not recorded as registering, although the notifier below still shows
		// registering.
		RoamingStateManager.setRegistrationState(RoamingStateManager.isRegistered(), expires > 0);
		showStatus(StatusNotifier.STATUS_REGISTERING);
		try {
			manager.sendRegister(account, expires, new RegisterListener(expires));
		} catch (Exception e) {
			AppLog.error(TAG, "REGISTER not sent: " + e);
			RoamingStateManager.setRegistrationState(false, false);
			showStatus(StatusNotifier.STATUS_FAILED);
		}
	}

	private synchronized void scheduleRefresh(int seconds) {
		cancelRefresh();
		refresh = new Timer(TAG);
		refresh.schedule(new TimerTask() {
			@Override
			public void run() {
				register();
			}
		}, seconds * 500L);
	}

	private static void showStatus(int status) {
		SipService service = SipService.getInstance();
		if (service != null) {
			// Message 40 carries the status as arg1 to the service's handler. Without a running
			// service the change is not shown.
			service.messageHandler.obtainMessage(40, status, 0).sendToTarget();
		}
	}

	/** Follows one REGISTER. */
	private final class RegisterListener extends SipRequestListener {

		private final int expires;

		RegisterListener(int expires) {
			super("REGISTER");
			this.expires = expires;
		}

		@Override
		public void onResponse(b response) {
			super.onResponse(response);
			// The answer to an Expires 0 ends the registration, and no refresh is scheduled.
			if (expires == 0) {
				RoamingStateManager.setRegistrationState(false, false);
				showStatus(StatusNotifier.STATUS_UNREGISTERED);
				return;
			}
			ExpiresHeader granted = (ExpiresHeader) response.getResponse().getHeader(ExpiresHeader.NAME);
			RoamingStateManager.setRegistrationState(true, false);
			showStatus(StatusNotifier.STATUS_REGISTERED);
			// The registrar's granted Expires wins when it is positive; when it is absent or 0,
			// the requested value is used. For example, asking for 3600 and being granted 1800
			// refreshes after 900 s.
			scheduleRefresh(granted != null && granted.getExpires() > 0 ? granted.getExpires() : expires);
			// the favourites whose SUBSCRIBE could not be sent before are subscribed now
			ContactsHandler.refreshFavorites(CommonUtils.getAppContext());
		}

		@Override
		public void onSendFailed(int status) {
			super.onSendFailed(status);
			AppLog.warn(TAG, "registration refused: " + status);
			RoamingStateManager.setRegistrationState(false, false);
			showStatus(StatusNotifier.STATUS_FAILED);
		}

		@Override
		public void onTimeout(aa timeout) {
			// A timeout is treated as a 408 refusal, so it takes the same failed path.
			onSendFailed(Response.REQUEST_TIMEOUT);
		}
	}
}

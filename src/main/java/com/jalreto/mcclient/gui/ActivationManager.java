/*
 * Answers, through the shared instance, whether the client still needs an activation, and, through
 * an instance made per activity, keeps a binding to the SIP service. The constructor starts the
 * binding. onServiceConnected keeps the binder and registers the listener, onServiceDisconnected
 * drops it and tells the ResultHandler, and unbind undoes both. The service field is the state
 * these calls share; it is null before the connection and after a loss or unbind.
 */
package com.jalreto.mcclient.gui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.CallListener;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.CommonUtils;

/**
 * Two roles. The singleton answers whether the client needs an activation. An instance made for
 * an activity binds it to the SIP service, hands the call events to its listener and reports the
 * loss of the service to its ResultHandler.
 */
public final class ActivationManager implements ServiceConnection {

	private static final String TAG = "ActivationManager";

	private static ActivationManager instance;

	private final Activity activity;

	private final CallListener listener;

	private final ResultHandler resultHandler;

	private ISipService service;

	/**
	 * Used only by getInstance; its fields stay null, so this instance serves the activation
	 * checks and not the binding methods.
	 */
	private ActivationManager() {
		activity = null;
		listener = null;
		resultHandler = null;
	}

	public ActivationManager(Activity activity, CallListener listener, ResultHandler resultHandler) {
		this.activity = activity;
		this.listener = listener;
		this.resultHandler = resultHandler;
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later
		// through onServiceConnected.
		activity.bindService(new Intent(activity, SipService.class), this, Context.BIND_AUTO_CREATE);
	}

	public static synchronized ActivationManager getInstance() {
		if (instance == null) {
			instance = new ActivationManager();
		}
		return instance;
	}

	public LicenseManager getActivator() {
		return LicenseManager.getInstance();
	}

	/**
	 * True when the build asks for an activation and the client is not activated.
	 */
	public boolean isActivationNeeded() {
		// State 0 is LicenseManager's not-activated value, so any other stored state counts as
		// activated.
		return CommonUtils.isActivationEnabled() && getActivator().getState() == 0;
	}

	/** The bound service; null until it is connected. */
	public ISipService getService() {
		return service;
	}

	public void unbind() throws RemoteException {
		if (service != null) {
			// Only a connected service holds the listener, so removal is skipped when the
			// connection never came or was already lost.
			service.removeListener(listener);
			service = null;
		}
		activity.unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is cast straight to ISipService, so the service must hand out a binder object
		// that implements it.
		service = (ISipService) binder;
		try {
			service.addListener(listener);
			// The listener hears of the connection only after it is registered; if addListener
			// throws, onServiceConnected is not called on the listener and the error is only
			// logged.
			listener.onServiceConnected();
		} catch (RemoteException e) {
			CommonUtils.logException(TAG, e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		AppLog.info(TAG, "service disconnected");
		resultHandler.onCallEnded();
		// Cleared after the handler runs, so getService returns null from then on until a new
		// connection.
		service = null;
	}
}

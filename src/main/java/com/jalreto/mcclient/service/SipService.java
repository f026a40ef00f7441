/*
 * Runs as a sticky Android service and keeps one static instance, which the static helpers and
 * other classes reach through getInstance and getContext. onCreate registers the roaming and
 * storage receivers and starts GSM call state listening. It then posts message 27 to its
 * ServiceMessageHandler, which registers the network and dialer receivers and brings up the SIP
 * engine. Most commands are turned into such messages rather than done inline. Call state goes out
 * to CallListeners through fireStateChanged and fireCallInfo. Much of the call flow lives in
 * static fields shared with receivers, listeners and timers, and dialNumber and placeCall pick
 * SIP, call-through, HTTPS call-back or FDial by settings and registration.
 */
package com.jalreto.mcclient.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.aastra.aastramc.gui.R;
import com.jalreto.RadioManager.Service.NetworkManagerReceiver;
import com.jalreto.RadioManager.Service.NetworkStateListener;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.callhistory.CallEntry;
import com.jalreto.mcclient.callhistory.CallHistory;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.gui.ActivationDialog;
import com.jalreto.mcclient.gui.ActivationState;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.features.Feature;
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.service.calls.CallInfo;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.mcclient.sip.Registrar;
import com.jalreto.mcclient.sip.SipAccount;
import com.jalreto.mcclient.sip.RoamingStateManager;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.mcclient.sip.SipRequestListener;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.NumberFormatter;
import com.jalreto.util.RoamingUtil;
import com.jalreto.util.SipUriBuilder;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.message.Request;

/**
 * The client's service. It owns the SIP engine, receives the network, phone and storage
 * broadcasts and carries out the commands of its ServiceMessageHandler. One instance runs.
 */
public class SipService extends Service implements NetworkStateListener, ValueListener {

	private static final String TAG = "SipService";


	/**
	 * The wait before scheduleEngineRestart's message 27 is handled: 2000 ms, so the engine comes
	 * back 2 s after the request.
	 */
	private static final long ENGINE_RESTART_DELAY_MS = 2000;

	private static final String LCR_FILE = "lcr.dat";

	/**
	 * Set in onCreate and cleared in onDestroy; getInstance, getContext and isRunning all read it,
	 * so outside that span they give null or false.
	 */
	private static SipService instance;

	/**
	 * Copy-on-write, so fireStateChanged and fireCallInfo can iterate while the binder adds or
	 * removes listeners, with no lock.
	 */
	static final List<CallListener> listeners = new CopyOnWriteArrayList<CallListener>();

	/** The last call state handed to the listeners. */
	static volatile int callState = 8;

	public static final FlowTracker callFlowTracker = new FlowTracker("Call");

	public static final FlowTracker featureFlowTracker = new FlowTracker("Feature");

	public static long callbackTimeout = 30000;

	/**
	 * Set by placeCall(String) and read by startFdialCall and updateDatabase; updateDatabase
	 * resets it to null after writing the history row.
	 */
	public static String dialedNumber;

	public static boolean dialerHandlerInvoked;

	public static boolean enterpriseCall;

	public static long enterpriseCallTime;

	public static boolean featureInProgress;

	public static boolean forceRejectPending;

	public static boolean httpsCallbackActive;

	public static boolean inRoamingArea;

	public static String incomingCallNumber;

	/** Set while a SIP call rings. */
	public static boolean incomingCallPending;

	public static String incomingCallerName;

	public static boolean nativeCallBlocked;

	/**
	 * Null when not registered; startSipService registers only a null one, and onDestroy
	 * unregisters only a non-null one, so neither is registered twice.
	 */
	BroadcastReceiver callStateReceiver;

	BroadcastReceiver connectivityReceiver;

	private BroadcastReceiver roamingReceiver;

	private BroadcastReceiver sdCardReceiver;

	private GsmCallStateListener gsmCallStateListener;

	Timer callTimer;

	/** Runs the ForceRejectTask of a call that rang too long. */
	private Timer rejectTimer;

	CallEntry callbackLogEntry;

	String callbackNumber;

	/** The HTTPS call-back of callbackNumber; it reports 0 (started) or 1 (failed). */
	final Runnable callbackRunnable = new Runnable() {
		@Override
		public void run() {
			// The outcome is posted as message 12 through sendCallbackStatus, so it is handled on
			// the handler's looper and not on the thread that ran the request.
			sendCallbackStatus(SipService.this, new HttpsCallback(callbackNumber).sendRequest());
		}
	};

	Thread callbackThread;

	boolean engineStarted;

	final Feature feature = new Feature();

	boolean featureSendingAsSipCall;

	boolean isManualHandover;

	boolean manualSimSwitchPressed;

	boolean serviceRestarting;

	public Handler messageHandler;

	NumberFormatter numberFormatter;

	public SipManager sipManager;

	public SipAccount sipAccount;

	/** The subscription that GSM line state NOTIFYs are sent in. */
	public Object subscription;

	TelephonyManager telephonyManager;

	StatusNotifier uiNotifier;

	/** The GSM call state that GsmCallStateListener reported last: 6, 8 or 10. */
	int gsmCallState = 8;

	public static SipService getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static boolean isRunning() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so code called from the rest of onCreate that uses getInstance
		// or getContext sees this service.
		instance = this;
		AppLog.info(TAG, "onCreate");
		CommonUtils.refreshSettings();
		numberFormatter = CommonUtils.getNumberFormatter();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		uiNotifier = new StatusNotifier(this);
		// Created before the receivers and before message 27 is posted, since the commands of both
		// go through it.
		messageHandler = new ServiceMessageHandler(this);
		SDCardHandler.startFlushTimer();

		roamingReceiver = new RoamingReceiver();
		// The exported flag lets broadcasts from outside the app reach this receiver.
		registerReceiver(roamingReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
				Context.RECEIVER_EXPORTED);

		sdCardReceiver = new SDCardReceiver();
		IntentFilter sdCardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of them.
		sdCardFilter.addDataScheme("file");
		registerReceiver(sdCardReceiver, sdCardFilter, Context.RECEIVER_EXPORTED);

		gsmCallStateListener = new GsmCallStateListener(this, this);
		ContactsHandler.loadContacts(this);

		// register the network and dialer receivers, start the SIP engine and register
		messageHandler.sendEmptyMessage(27);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the service can place calls: a waiting FMC call goes on
		FmcCallBroadcastReceiver.signaled = true;
		FmcCallBroadcastReceiver.signalWaiter();
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		AppLog.info(TAG, "onDestroy");
		// The receivers from onCreate are always registered here; the two from startSipService
		// only when present, so those are checked for null.
		gsmCallStateListener.stopListening();
		unregisterReceiver(roamingReceiver);
		unregisterReceiver(sdCardReceiver);
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		if (callStateReceiver != null) {
			unregisterReceiver(callStateReceiver);
			callStateReceiver = null;
		}
		SDCardHandler.stopFlushTimer();
		ConnectionDelayTimer.getInstance().stop();
		if (sipManager != null) {
			sipManager.terminate();
		}
		// Cleared at the end, so isRunning stays true while the teardown above runs.
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder for each bind, each wrapping this service.
		return new SipServiceBinder(this);
	}

	/**
	 * Opens the activation dialog over the main activity.
	 */
	public void startActivation() {
		MCClient client = MCClient.getInstance();
		if (client != null) {
			new ActivationDialog(client, ActivationState.ACTIVATE_NOW_OR_LATER);
		} else {
			AppLog.warn(TAG, "no activity to open the activation dialog in");
		}
	}

	public static void clearConnectivityReceiver(SipService service) {
		service.connectivityReceiver = null;
	}

	public static void clearCallStateReceiver(SipService service) {
		service.callStateReceiver = null;
	}

	/** Hands the call state to every CallListener. */
	public static void fireStateChanged(int state, String sessionId) {
		// Stored before the listeners run, so getState and updateCallState see the new state even
		// when a listener throws. A listener's exception is logged and the others are still
		// called.
		callState = state;
		for (CallListener listener : listeners) {
			try {
				listener.onStateChange(state, sessionId);
			} catch (Exception e) {
				CommonUtils.logException(TAG, e);
			}
		}
	}

	/** A GSM call state from GsmCallStateListener: 6 ringing, 10 off hook, 8 idle. */
	@Override
	public void onStatus(int state) {
		gsmCallState = state;
		if (state == 8) {
			// the call has ended, a call-back's GSM call too: the next ringing call is looked at anew
			httpsCallbackActive = false;
			enterpriseCall = false;
			incomingCallNumber = null;
			incomingCallerName = null;
		}
		// The GSM line counts as busy only off hook (10); ringing (6) and idle (8) both report it
		// free.
		GsmLineStateNotifier.getInstance(this).setGsmLineState(state == 10);
	}

	@Override
	public void onRoamingChanged(boolean roaming) {
		RoamingUtil.setRoaming(roaming);
	}

	/** With no network left, the registration is lost. */
	@Override
	public void onConnectionLost(int type) {
		AppLog.info(TAG, "connection lost: " + type);
		// Only type -1 clears the network type and the registration state and posts message 40
		// with STATUS_UNREGISTERED; any other type is only logged.
		if (type == -1) {
			RoamingStateManager.setNetworkType(-1);
			RoamingStateManager.setRegistrationState(false, false);
			messageHandler.obtainMessage(40, StatusNotifier.STATUS_UNREGISTERED, 0).sendToTarget();
		}
	}

	@Override
	public void onNetworkChanged(int type, int subtype) {
		RoamingStateManager.setNetworkType(type);
		RoamingStateManager.setNetworkSubtype(subtype);
	}

	@Override
	public void onWifiStateChanged(int rssi, String ssid, int type, int subtype) {
		onNetworkChanged(type, subtype);
	}

	/** Answers a REQUEST_NETWORK_STATE broadcast with a NETWORK_STATE broadcast. */
	@Override
	public void onNetworkStateRequested(int rssi, String ssid, int type, int subtype) {
		Intent state = new Intent("com.jalreto.mcclient.service.NETWORK_STATE");
		state.putExtra("rssi", rssi);
		state.putExtra("ssid", ssid);
		state.putExtra("type", type);
		state.putExtra("subtype", subtype);
		state.putExtra("registered", isRegistered());
		sendBroadcast(state);
	}

	/** The connection delay timer registers again on the new access point. */
	@Override
	public void onAccessPointChanged(String ssid) {
		AppLog.info(TAG, "access point changed: " + ssid);
		// Starts the connection delay timer with 3000 ms, so the new registration waits 3 s after
		// the change.
		ConnectionDelayTimer.getInstance().start(3000L);
	}

	// SIP signalling

	/**
	 * Registers the network and dialer receivers (again after a stop) and takes the SipManager.
	 */
	public static void startSipService(SipService service) {
		// Each receiver is created only when its field is null, so a call after
		// clearConnectivityReceiver or clearCallStateReceiver re-registers just the one that was
		// cleared.
		if (service.connectivityReceiver == null) {
			service.connectivityReceiver = new NetworkManagerReceiver(service,
					(WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE),
					(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE));
			IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			networkFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			networkFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
			networkFilter.addAction(Intent.ACTION_SCREEN_ON);
			networkFilter.addAction("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE");
			service.registerReceiver(service.connectivityReceiver, networkFilter, Context.RECEIVER_EXPORTED);
		}
		if (service.callStateReceiver == null) {
			service.callStateReceiver = new DialerHandler(service);
			IntentFilter dialerFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
			dialerFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
			// One below the system's highest priority (999), so this ordered outgoing call
			// broadcast reaches DialerHandler ahead of receivers at ordinary priority.
			dialerFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			service.registerReceiver(service.callStateReceiver, dialerFilter, Context.RECEIVER_EXPORTED);
		}
		service.sipManager = SipManager.getInstance();
	}

	/**
	 * Starts the SIP stack with the account of the settings and, when asked, registers it. Without
	 * a registrar or user nothing is sent and the missing setting is shown.
	 */
	public static void initEngine(SipService service, boolean register) {
		// Both settings are needed; if either is empty, the method returns before the engine is
		// touched, so sipAccount keeps its old value.
		if (CommonUtils.isEmpty(AppConfig.getRegistrar()) || CommonUtils.isEmpty(AppConfig.getUsername())) {
			service.uiNotifier.showSettingRequired(service.getString(R.string.settings_registrar), 4);
			CommonUtils.showAlert(service.getString(R.string.no_registrar_alert));
			return;
		}
		try {
			service.sipAccount = service.sipManager.start();
			// The account id becomes the subscription in which GSM line state NOTIFYs are sent.
			service.subscription = service.sipAccount.getAccountId();
			service.messageHandler.obtainMessage(39, 16, 0).sendToTarget();
			// The engine is started either way; with register false, registering is left to a
			// later call.
			if (register) {
				service.sipAccount.getRegistrar().register();
			}
		} catch (Exception e) {
			CommonUtils.logException(TAG, "the SIP engine did not start", e);
			// A failure in start or in register ends here with STATUS_FAILED in message 40; if
			// only register failed, sipAccount and subscription are already set.
			service.messageHandler.obtainMessage(40, StatusNotifier.STATUS_FAILED, 0).sendToTarget();
		}
	}

	public void stopEngine() {
		messageHandler.sendEmptyMessage(28);
	}

	public void scheduleEngineRestart() {
		// The same start path as onCreate's message 27, run again after the delay.
		messageHandler.sendEmptyMessageDelayed(27, ENGINE_RESTART_DELAY_MS);
	}

	public Registrar getRegistrar() {
		// Needs a started engine: sipAccount is null until initEngine has succeeded.
		return sipAccount.getRegistrar();
	}

	/** The account of the engine; before it has started (no registrar), that of the settings. */
	public SipAccount getAccountInfo() {
		// Before the engine has started, every call builds a new SipAccount, so changes made to
		// one are not kept.
		return sipAccount != null ? sipAccount : new SipAccount(SipManager.getInstance());
	}

	public static boolean isRegistered() {
		return RoamingStateManager.isRegistered();
	}

	/** Registered, so SIP messages (INFO, NOTIFY) reach the PBX. */
	public boolean isInfoRegistered() {
		return isRegistered();
	}

	/** Registered over mobile data: calls go over GSM, the PBX is told over SIP. */
	public boolean isRegisteredOnlyForSignalling() {
		// Registered over TYPE_MOBILE gives true here, and isSipCallPossible then gives false.
		return isRegistered() && RoamingStateManager.getNetworkType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean isWifiRegistered() {
		return isRegistered() && RoamingStateManager.getNetworkType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isSipDtmfEnabled() {
		return AppConfig.isSipDtmfEnabled() && isRegistered();
	}

	public static void sendDtmfViaSip(SipService service, String sequence) {
		service.messageHandler.obtainMessage(37, new Object[] { sequence, new SipRequestListener(Request.INFO) })
				.sendToTarget();
		// The feature counts as done as soon as the INFO is queued, not when the PBX answers.
		featureInProgress = false;
	}

	/** The PBX accepted the FDial message: the GSM call goes to the ECN or the call-through number. */
	public static void startFdialCall(SipService service, boolean ecn) {
		if (ecn) {
			// With an ECN, the dialed number goes as the sequence of message 20 (a GSM call to the
			// ECN). Without one, it is a call-through with signalling on.
			service.messageHandler.obtainMessage(20, dialedNumber).sendToTarget();
		} else {
			service.messageHandler.obtainMessage(24, new NamedFlag(dialedNumber, true)).sendToTarget();
		}
	}

	public static void onFdialRejected(SipService service, boolean ecn) {
		AppLog.warn(TAG, "FDial refused, ecn: " + ecn);
		featureInProgress = false;
		CommonUtils.showAlert(service.getString(R.string.fdial_rejected));
	}

	// SIP calls

	/** Calls the SIP URI, or the number as one; call type 0 is a plain call. */
	public void dialSequence(String uri, int callType) {
		AppLog.info(TAG, "SIP call to " + uri + ", call type " + callType);
		try {
			// A plain number is turned into a URI by SipUriBuilder, while a string already
			// starting with "sip:" is used as is. On failure, listeners get state 9 with an empty
			// session id.
			sipManager.call(uri.startsWith("sip:") ? uri : SipUriBuilder.fromNumber(uri));
		} catch (Exception e) {
			CommonUtils.logException(TAG, "the SIP call was not made", e);
			fireStateChanged(9, "");
		}
	}

	/** Without a SIP call, the number goes out over GSM. */
	public static void performOutgoingCall(SipService service, String number) {
		// Signalling is true, so the number follows the dial mode in placeCall.
		service.placeCall(number, true);
	}

	/** Registered, and not over mobile data, where the registration is only for signalling. */
	public static boolean isSipCallPossible() {
		// instance is checked first, since this static method can run before onCreate or after
		// onDestroy.
		return instance != null && isRegistered() && !instance.isRegisteredOnlyForSignalling();
	}

	/** A SIP call is set up, rings or is connected. */
	public static boolean isCallActive() {
		return SipManager.getInstance().hasCall();
	}

	/** Hands the call state to the listeners again. */
	public static void updateCallState() {
		fireStateChanged(callState, "");
	}

	/** The answered call is no longer rejected by the reject timer, and the audio is the call's. */
	public static void onCallAccepted(SipService service) {
		forceRejectPending = false;
		// Removing the pending message 17 keeps handleRejectTimer from running for the answered
		// call.
		service.messageHandler.removeMessages(17);
		AudioHandler.getInstance(service).setCallActive();
	}

	/** Answers the ringing SIP call (message 35). */
	public void answerCall() {
		messageHandler.sendEmptyMessage(35);
	}

	/**
	 * Rejects the ringing SIP call with 486: the user's decline, or the force reject after the
	 * reject timer, which makes it a missed call.
	 */
	public void rejectCall() {
		// forceRejectPending is true only when handleRejectTimer started the reject, so a user's
		// decline reaches sipManager.reject as not forced.
		boolean forced = forceRejectPending;
		CommonUtils.cancelTimer(rejectTimer);
		sipManager.reject(forced);
	}

	/**
	 * The reject timer (message 17, posted when a SIP call began to ring): a call still ringing is
	 * force-rejected away from the main thread.
	 */
	public void handleRejectTimer() {
		// Only a call that still rings (incomingCallPending) is force-rejected; otherwise nothing
		// happens.
		if (incomingCallPending) {
			forceRejectPending = true;
			rejectTimer = new Timer("ForceReject");
			// A delay of 0 runs the task at once, on the timer's own thread instead of the main
			// thread.
			rejectTimer.schedule(new ForceRejectTask(this), 0);
		}
	}

	/** Ends the call, an active GSM call first (message 21). */
	public void hangUpCall() {
		messageHandler.sendEmptyMessage(21);
	}

	/** Ends the SIP call: BYE, CANCEL while it is set up, 486 while it rings. */
	public void terminateCall() {
		sipManager.hangUp();
	}

	public boolean hasActiveCall() {
		return isCallActive();
	}

	/** Holds the SIP call on the line (sendonly re-INVITE). */
	public void holdCall(int line) {
		try {
			sipManager.hold(true);
		} catch (Exception e) {
			CommonUtils.logException(TAG, "line " + line + " not held", e);
		}
	}

	/** Takes the held SIP call on the line back (sendrecv re-INVITE). */
	public void resumeCall(int line) {
		try {
			sipManager.hold(false);
		} catch (Exception e) {
			CommonUtils.logException(TAG, "line " + line + " not resumed", e);
		}
	}

	/** A call over Wi-Fi: the SIP call with its in-call notification (message 6). */
	public void startWifiCall(String number) {
		messageHandler.obtainMessage(6, number).sendToTarget();
	}

	/** Hands the PBX's call information to every CallListener. */
	public static void fireCallInfo(CallInfo callInfo) {
		for (CallListener listener : listeners) {
			try {
				listener.onCallInfo(callInfo);
			} catch (Exception e) {
				CommonUtils.logException(TAG, e);
			}
		}
	}

	// GSM routes

	/** Calls the number through the routing of dialNumber. */
	public void call(String number) {
		dialNumber(number);
	}

	/** Calls the number; the only line asked for, -1, leaves the choice to the routing. */
	public void callOnLine(String number, int line) {
		dialNumber(number);
	}

	/** Shows the number in the phone's dialer, to be called from there, and closes the host. */
	public void dial(String number, Activity activity, Activity host) {
		// ACTION_DIAL only fills in the dialer and the user places the call; host may be null.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
		if (host != null) {
			host.finish();
		}
	}

	/** Hands the number to the routing of outgoing calls (message 9). */
	public void dialNumber(String number) {
		messageHandler.obtainMessage(9, number).sendToTarget();
	}

	/** Places a call from outside the routing of message 9 (FMC intents, the backup dialer handler). */
	public void placeCall(String number) {
		dialedNumber = number;
		placeCall(number, true);
	}

	/**
	 * Places the GSM call by the dial mode: 0 call-through (message 24), 1 HTTPS call-back
	 * (message 11), 2 FDial. Without signalling (service numbers), and as the fallback of a
	 * call-back that failed, it goes through the call-through number.
	 */
	public void placeCall(String number, boolean signalling) {
		int dialMode = AppConfig.getDialMode();
		AppLog.info(TAG, "placeCall: " + number + ", dial mode " + dialMode + ", signalling " + signalling);
		// For example, dial mode 1 with signalling posts message 11. If httpsCallbackActive is
		// already set, the same number falls through to call-through (message 24). Mode 2 starts
		// FdialNotifyThread, with ecn true when an ECN number is set.
		if (signalling && dialMode == 1 && !httpsCallbackActive) {
			messageHandler.obtainMessage(11, number).sendToTarget();
		} else if (signalling && dialMode == 2) {
			new FdialNotifyThread(this, number, CommonUtils.isNotEmpty(AppConfig.getEcnNumber())).start();
		} else {
			messageHandler.obtainMessage(24, new NamedFlag(number, signalling)).sendToTarget();
		}
	}

	/** Service codes, which start with '*' or '#', always go through the call-through number. */
	public static boolean isServiceNumber(String number) {
		// For example, "*21#" and "#31#" give true, and "0211" gives false.
		return number.startsWith("*") || number.startsWith("#");
	}

	/** The number without the area prefix of the settings, when it starts with it. */
	public static String removeAreaPrefix(String number) {
		String prefix = AppConfig.getAreaPrefix();
		// For example, prefix "089" and number "0891234" give "1234"; an empty prefix leaves every
		// number unchanged.
		return prefix.length() > 0 && number.startsWith(prefix) ? number.substring(prefix.length()) : number;
	}

	/**
	 * Least cost routing: the numbers that begin with a prefix of the provisioned file lcr.dat (one
	 * a line) go out as direct GSM calls (message 10).
	 */
	public boolean handleLcr(String number) {
		// The file is read on every call, and the first matching prefix wins, sending message 10
		// with signalling false.
		for (String prefix : CommonUtils.readDataFile(LCR_FILE)) {
			if (number.startsWith(prefix)) {
				messageHandler.obtainMessage(10, new NamedFlag(number, false)).sendToTarget();
				return true;
			}
		}
		return false;
	}

	/** With a suggested call type in the settings, the number is a SIP call of that type. */
	public boolean handleSuggestedCallType(String number) {
		int callType = AppConfig.getSuggestedCallType();
		// A negative setting means no suggested call type, and the routing goes on elsewhere.
		if (callType < 0) {
			return false;
		}
		dialSequence(SipUriBuilder.fromNumber(number), callType);
		return true;
	}

	/** Calls go over SIP when the network mode asks for Wi-Fi and the client is registered over it. */
	public boolean isWifiCallMode() {
		return AppConfig.getNetworkMode() == 1 && isWifiRegistered();
	}

	public static boolean isMobileCube() {
		return "MobileCube".equalsIgnoreCase(MCClient.productName);
	}

	/** The client has taken the call: the call flow records it. */
	public static void setServiceActive() {
		callFlowTracker.track("ServiceActive");
	}

	/** Hands the call over to GSM: a GSM call to the enterprise call number (message 10). */
	public void doManualHandover() {
		String ecn = AppConfig.getEcnNumber();
		// Without an ECN, the setting is shown as required, isManualHandover stays false and
		// nothing is dialed.
		if (CommonUtils.isEmpty(ecn)) {
			uiNotifier.showSettingRequired(getString(R.string.settings_feature_access_number), 4);
			return;
		}
		isManualHandover = true;
		// The ECN goes as message 10 with signalling true, unlike the LCR direct calls, which use
		// false.
		messageHandler.obtainMessage(10, new NamedFlag(ecn, true)).sendToTarget();
	}

	/** Dials the voice-mail number of the settings. */
	public void callVoiceMail() {
		dialNumber(AppConfig.getVoiceMailNumber());
	}

	/** Dials the feature's sequence as a SIP call (message 6). */
	public void sendFeatureAsSipCall(String sequence) {
		messageHandler.obtainMessage(6, sequence).sendToTarget();
	}

	/** A GSM call to the feature access number (the ECN) that dials the sequence after it (message 20). */
	public static void sendDtmfViaGsm(SipService service, String sequence) {
		service.messageHandler.obtainMessage(20, sequence).sendToTarget();
		featureInProgress = false;
	}

	/** Dial-pad digits: during a SIP call they go to the PBX in one INFO (message 38), else over GSM. */
	public static void sendDtmfFromDialPad(SipService service, String digits) {
		// isCallActive asks the SipManager, not the stored callState.
		if (isCallActive()) {
			// The digits join the bundle first; message 38 then sends the bundle as one INFO.
			service.sipManager.addToDtmfBundle(digits);
			service.messageHandler.sendEmptyMessage(38);
		} else {
			sendDtmfViaGsm(service, digits);
		}
	}

	public boolean isGsmCallActive() {
		// Any state other than idle (8) counts, so both ringing (6) and off hook (10) make this
		// true.
		return gsmCallState != 8;
	}

	/**
	 * Writes the outgoing call to dialedNumber into the call history, then forgets the number. The
	 * call-through after a timed-out call-back is not written again: message 12 wrote its row.
	 */
	public static void updateDatabase() {
		CallEntry callback = instance != null ? instance.callbackLogEntry : null;
		// The row is skipped only while a call-back is in progress and its entry's number equals
		// dialedNumber. That entry is then dropped, so the next call writes its own row.
		if (HttpsCallback.callbackInProgress && callback != null && callback.number.equals(dialedNumber)) {
			instance.callbackLogEntry = null;
		} else {
			CallHistory.addEntry(instance, new CallEntry(null, new Date(), dialedNumber,
					CommonUtils.getContactName(dialedNumber), true));
		}
		// Cleared in both branches, so each outgoing call must set it again.
		dialedNumber = null;
	}

	// HTTPS

	/** Hands the outcome of the HTTPS call-back to message 12: 0 started, 1 failed, 2 timed out. */
	public static void sendCallbackStatus(SipService service, int status) {
		// The status travels boxed as message.obj.
		service.messageHandler.obtainMessage(12, status).sendToTarget();
	}

	/**
	 * The "Perform SIM Switch" feature (message 19). With the SIM that the client has stored, the
	 * switch is manual: the SIM switch number is called and the PBX takes the calling number. A
	 * changed SIM is switched over HTTPS, or by a call that the user agrees to. An empty number
	 * stands for the SIM's own, and stays empty when the phone does not know it.
	 */
	public void performSimSwitch(String number) {
		SIMSwitchControl simSwitchControl = new SIMSwitchControl(this);
		// checkSimSwitch runs before the flag is read, so the flag reflects this check.
		simSwitchControl.checkSimSwitch();
		// manualSimSwitchPressed is true exactly when consumeSwitchFlag returns false.
		manualSimSwitchPressed = !simSwitchControl.consumeSwitchFlag();
		// Objects.toString turns a null line number into "", so a phone that does not report its
		// own number yields an empty string rather than null.
		messageHandler.obtainMessage(19, CommonUtils.isEmpty(number)
				? Objects.toString(telephonyManager.getLine1Number(), "") : number).sendToTarget();
	}

	public String getSimSwitchNumber() {
		return AppConfig.getSimSwitchNumber();
	}

	/** The switch of the SIM in the phone has begun: it becomes the stored SIM. */
	public static void onSimSwitchStarted(SipService service) {
		// Stores the serial of the SIM now in the phone as the "sim" value in the "ExtraSettings"
		// setting.
		ContactDataCleaner.saveSetting(service, "ExtraSettings", "sim", service.telephonyManager.getSimSerialNumber());
	}

	/** The manual SIM switch has been dialed: the feature is done. */
	public static void resetManualSimSwitch(SipService service) {
		service.manualSimSwitchPressed = false;
		featureInProgress = false;
	}
}

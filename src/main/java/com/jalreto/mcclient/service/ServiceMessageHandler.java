/*
 * Dispatches messages posted to the SIP service by their what code, and each case reads its own
 * payload from obj or arg1. Cases drive outgoing calls (SIP, WLAN, GSM callthrough, ECN,
 * handover), the HTTPS callback, DTMF and feature sending, SIM switch, engine start and stop, and
 * the in-call notifier. State is shared through SipService fields, both instance and static: for
 * example, case 11 starts the callback thread and timer that case 12 later stops, and case 2 sets
 * the restart flag that case 28 consumes. handleMessage is synchronized, so cases run by one
 * handler never overlap.
 */
package com.jalreto.mcclient.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.callhistory.CallEntry;
import com.jalreto.mcclient.callhistory.CallHistory;
import com.jalreto.mcclient.gui.CallThrough;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.features.FeatureSequence;
import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.service.ui.FmcProgressDialog;
import com.jalreto.mcclient.service.ui.InCallNotifier;
import com.jalreto.mcclient.sip.DtmfBundleListener;
import com.jalreto.mcclient.sip.ResponseListener;
import com.jalreto.mcclient.sip.RoamingStateManager;
import com.jalreto.mcclient.sip.SipRequestListener;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;
import com.jalreto.util.SipUriBuilder;

import java.util.Date;
import java.util.Timer;

final class ServiceMessageHandler extends Handler {

	final SipService service;

	ServiceMessageHandler(SipService service) {
		this.service = service;
	}

	/**
	 * Returns true only when the whole string parses as a signed long, such as "12345" or "-7".
	 * Strings like "12 34", "" and values beyond the long range give false, and so does null,
	 * because parseLong throws NumberFormatException for it.
	 */
	private static boolean isNumeric(String parseValue) {
		boolean result = false;
		try {
			Long.parseLong(parseValue);
			result = true;
		} catch (NumberFormatException e) {
			// not a number
		}
		return result;
	}

	@Override
	public synchronized void handleMessage(Message msg) {
		switch (msg.what) {

		// restart of the SIP service
		case 2: {
			AppLog.info("SipService", "RESTART_SIP_SERVICE, mServiceRestarting: " + service.serviceRestarting);
			// The serviceRestarting flag turns repeated restart requests into no-ops until case 28
			// clears it, after the engine has stopped and the restart is scheduled.
			if (service.serviceRestarting == false) {
				service.serviceRestarting = true;
				GsmLineStateNotifier.destroy();
				service.stopEngine();
			}
			break;
		}

		case 6: {
			AppLog.debug("SipService", "PERFORM_OUTGOING_CALL number="
					+ (String) msg.obj + "; mIsFeatureSendingAsSipCall: " + service.featureSendingAsSipCall);
			String phoneNumber = (String) msg.obj;
			// In mobile-cube mode the feature text is shown instead of the number: in the in-call
			// notifier when the feature goes as a SIP call, otherwise in a progress dialog
			// activity.
			if (SipService.isMobileCube()) {
				if (service.featureSendingAsSipCall) {
					InCallNotifier
					.show(service
							.getString(R.string.outcall_feature_text_in_incall_screen));
				} else {
					Intent progressIntent = new Intent(SipService.getContext(),
							FmcProgressDialog.class);
					progressIntent
					.putExtra(
							FmcProgressDialog.EXTRA_TEXT,
							service
							.getString(R.string.outcall_feature_text_in_incall_screen));
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// Service context rather than from an Activity.
					progressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(progressIntent);
				}

			} else {
				// isRoaming is checked first, so when both roaming states hold, the variant with 0
				// is shown.
				if (RoamingStateManager.isRoaming()) {
					InCallNotifier.showCall(phoneNumber, phoneNumber, 0);

				} else if (RoamingStateManager.isAreaRoaming()) {
					InCallNotifier.showCall(phoneNumber, phoneNumber, 1);
				} else {
					InCallNotifier.show(phoneNumber);
				}
			}

			// When no SIP call is possible, the raw number goes to performOutgoingCall; otherwise
			// it is turned into a SIP URI and dialed as a sequence with call type 0.
			if (!SipService.isSipCallPossible()){
				SipService.performOutgoingCall(service,phoneNumber) ;
			}else{
				AppLog.debug("SipService", "check the replacement: " + AppConfig.getNumberReplacement());
				service.dialSequence(SipUriBuilder.fromNumber(phoneNumber), 0) ;
			}

			break;
		}

		case 9: {
			// The normalized number is stored in the static dialedNumber before any branch, so
			// later handling such as case 24 finds it already set.
			String phoneNumber = CommonUtils.normalizeNumber((String) msg.obj);
			SipService.dialedNumber = phoneNumber;
			AppLog.debug("SipService", "mFeature.getDTMFSequence(): " + service.feature.getDtmfSequence());
			
			// A pending feature DTMF sequence takes priority. The number is merged into it, then
			// the feature fields and MCClient.featurePending are reset so the next dial is a plain
			// call.
			if (!"".equals(service.feature.getDtmfSequence())) {
				SipService.callFlowTracker.track("FeatureWithNumber");
				SipService.featureFlowTracker.track("FeatureWithNumber");

				service
						.dialSequence(FeatureSequence.build(service.feature.getDtmfSequence(), phoneNumber, service.feature
								.isWithNumber()), service.feature.getCallType());
				service.feature.setDtmfSequence("");
    			service.feature.setCallType(-1);
    			service.feature.setWithNumber(false);
    			MCClient.featurePending = false;
			} else {
				// Service numbers always go through placeCall with false and skip the suggested
				// call type, LCR and WLAN checks.
				if (SipService.isServiceNumber(phoneNumber)) {

					if (SipService.inRoamingArea) {
						phoneNumber = SipService.removeAreaPrefix(phoneNumber);
					}

					service.placeCall(phoneNumber, false);

					/* Always handle service number with CallThrough call */
					AppLog.debug("SipService", "isServiceNumber: make a direct call.");
					break;
				}

				// Because && binds tighter than ||, this reads isMobileCube() || (!suggested &&
				// !lcr). In mobile-cube mode the normal path runs without consulting either
				// handler. Otherwise handleSuggestedCallType runs first, and handleLcr only runs
				// if the suggestion did not take the call.
				if (SipService.isMobileCube() || (!service.handleSuggestedCallType(phoneNumber)) && (!service.handleLcr(phoneNumber))) {
					AppLog.debug("SipService", "do not have a suggested CallType or do not "
							+ "consult lcr, then do as normal");
					AppLog.debug("SipService", "getdialmode: " + AppConfig.getDialMode() + " | mode prev: 0");
					AppLog.warn("SipService", "isWifiRegistered()? " + service.isWifiRegistered()
							+ " isInfoREG? " + service.isInfoRegistered() + " isRegisteredOnlyForSignalling? "
							+ service.isRegisteredOnlyForSignalling() + " Network Mode is: " + AppConfig.getNetworkMode());

					// WLAN mode is checked before signalling-only registration. In all three
					// branches the area prefix is removed while in a roaming area, and the service
					// is then marked active.
					if (service.isWifiCallMode()) {
						/* check whether we have wifi enabled and need WLAN call */
						String wifiNumber = SipService.inRoamingArea ? SipService.removeAreaPrefix(phoneNumber) : phoneNumber;
						service.startWifiCall(wifiNumber);
						AppLog.debug("SipService", "Wifi Mode out going call: "
								+ (SipService.inRoamingArea ? SipService.removeAreaPrefix(phoneNumber) : phoneNumber));

						SipService.setServiceActive();
					} else if (service.isRegisteredOnlyForSignalling()) {
						/*
						 * we will perform GSM call with a signalling over GPRS
						 * call
						 */
						if (SipService.inRoamingArea) {
							phoneNumber = SipService.removeAreaPrefix(phoneNumber);
						}

						service.placeCall(phoneNumber, true);
						AppLog.debug("SipService",
								"We perform GSM call with signalling over GPRS call");

						SipService.setServiceActive();
					} else {

						AppLog.warn("SipService", "Is Always MCClient : true;"
								+ " However no corresponding outgoing call method found."
								+ "Do call through");

						if (SipService.inRoamingArea) {
							phoneNumber = SipService.removeAreaPrefix(phoneNumber);
						}

						service.placeCall(phoneNumber, true);

						SipService.setServiceActive();
					}
				}
			}
			break;
		}
			// handle GSM call for manual handover
		case 10: {
			// obj is expected to be a NamedFlag, and only its name is used, as the number to dial.
			String phoneNumber = ((NamedFlag) msg.obj).getName();
			AppLog.debug("SipService", "PhoneNumber: " + phoneNumber);
			Uri uri = Uri.parse(String.format("tel:%s", phoneNumber));
			AppLog.debug("SipService", "Starting GSM call to uri: " + uri + " isManualHandover: "
					+ service.isManualHandover);

			// mark the call as an active call
			AudioHandler.getInstance(service).setCallActive();

			// ACTION_CALL places the call directly, and because it is started from a service it
			// needs FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// disable all phone call handlers at this point
			DialerHandler.disableHandling();
			BackupDialerHandler.disableHandling();
			service.startActivity(intent);
			break;
		}

		case 11: {
			// The callback number is kept on the service so case 12 can fall back to placeCall
			// with it on failure or timeout.
			service.callbackNumber = (String) msg.obj;

			if (!CommonUtils.isEmpty(service.callbackNumber)) {
				String phoneName = CommonUtils.getContactName(service.callbackNumber);
				if (CommonUtils.isEmpty(phoneName)) {
					phoneName = service.callbackNumber;
				}
				// The history entry is created now, with the start time, but case 12 only adds it
				// on the timeout status and only when its number is non-empty.
				service.callbackLogEntry = new CallEntry(null,
						new Date(), service.callbackNumber, phoneName, true);
			}

			SipService.httpsCallbackActive = true;
			
			BackupDialerHandler.disableHandling();
			// callbackThread and callTimer are stored on the service so case 12 can interrupt the
			// thread and cancel the timer.
			service.callbackThread = new Thread(service.callbackRunnable);
			service.callbackThread.start();
			
			service.callTimer = new Timer();
			// If the timer is not cancelled within SipService.callbackTimeout milliseconds,
			// RestartTask runs on the timer's own thread.
			service.callTimer.schedule(new RestartTask(this), SipService.callbackTimeout);

			AppLog.info("JalretoCallCard","UiMessenger.CALLBACK_VIA_GSM@Sipservie: 3");
			String number = service.callbackNumber;
			String contactName = CommonUtils.getContactName(number);
			final Intent intentCallBack = new Intent("com.jalreto.mcclient.service.CALLBACK_STARTED");
			intentCallBack.putExtra("com.jalreto.mcclient.service.PHONE_NUMBER", number);
			intentCallBack.putExtra("com.jalreto.mcclient.service.PHONE_TYPE", 3);

			// The contact name falls back to the number, the same rule used for the history entry
			// above.
			if(CommonUtils.isEmpty(contactName))	{
				contactName = number;
			}

			intentCallBack.putExtra("com.jalreto.mcclient.service.CONTACT_NAME", contactName);
			intentCallBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SipService.getInstance().startActivity(intentCallBack);
			break;
		}

		case 12: {
			// obj is expected to be an Integer; unboxing a null here would throw.
			int httpsCallbackStatus = (Integer) msg.obj;
			switch (httpsCallbackStatus) {
			// On success only the worker thread is stopped, and httpsCallbackActive stays set.
			case CallResult.RESULT_SUCCESS:
				if (service.callbackThread != null) {
					service.callbackThread.interrupt();
					service.callbackThread = null;
				}
				AppLog.debug("SipService", "HTTPSCALLBACK_SUCCESS_RESPONSE: successed");
				break;
			case CallResult.RESULT_FAILURE:
				AppLog
				.debug("SipService", "HTTPSCALLBACK_SUCCESS_RESPONSE: HttpsCallback.Messages.NOT_SUCCESS_RESPONSE!!");

				// only finish the http request if there wasnt already an
				// timeout
				if (!HttpsCallback.callbackInProgress) {
					if (service.callbackThread != null) {
						service.callbackThread.interrupt();
						service.callbackThread = null;
					}

					service.placeCall(service.callbackNumber, true);
				}

				// This flag is reset after the check above. So a failure that arrives after a
				// timeout, which had set it to true, places no second call but still clears the
				// state.
				HttpsCallback.callbackInProgress = false;
				SipService.httpsCallbackActive = false;
				break;
			// In the timeout path the call is still placed via placeCall. callbackInProgress is
			// then set so that a later failure status does not place it again, and the entry
			// prepared in case 11 is written to the call history.
			case 2:
				if (service.callbackThread != null) {
					service.callbackThread.interrupt();
					service.callbackThread = null;
				}
				AppLog.debug("SipService", "HTTPSCALLBACK_SUCCESS_RESPONSE: HttpsCallback.Messages.TIMEOUT!!");
				service.placeCall(service.callbackNumber, true);
				HttpsCallback.callbackInProgress = true;
				SipService.httpsCallbackActive = false;
				if (service.callbackLogEntry != null && !CommonUtils.isEmpty(service.callbackLogEntry.number)) {
					CallHistory.addEntry(service, service.callbackLogEntry);
				}
				break;
			default:
				break;
			}

			// The timer from case 11 is cancelled for every status, including unknown ones.
			CommonUtils.cancelTimer(service.callTimer);
			break;
		}

		case 14: {
			String dtmfSequence = (String) msg.obj;
			int sendMode = msg.arg1;
			// featureInProgress is set before any check, and within this case only the voice-mail
			// path clears it again.
			SipService.featureInProgress = true;
			AppLog.debug("SipService", "dtmfSequence is::::::" + dtmfSequence);
			// This check comes before everything else, so a SIM switch sequence is never sent as
			// DTMF.
			if ("Perform SIM Switch".equals(dtmfSequence)) {
				service.performSimSwitch("");
				break;
			}
			// The sequence counts as a voice-mail request when it equals "Call Voice Mail" or,
			// case-insensitively, contains VOICEMAILNUMBER. A null or empty sequence therefore
			// goes into the DTMF branch.
			if (!"Call Voice Mail".equals(dtmfSequence)
					&& (CommonUtils.isEmpty(dtmfSequence) || !dtmfSequence.toUpperCase().contains("VOICEMAILNUMBER"))) {
				// Within the DTMF branch the order is: handover sequence, then AMC product (always
				// via GSM), then sendMode 0 as a SIP call, then SIP DTMF if enabled, and otherwise
				// GSM.
				if ("FDial:Dial".equals(dtmfSequence)) {
					AppLog.debug("SipService", "Do manual handover: Handover sequence: " + dtmfSequence);
					service.doManualHandover();
					break;
				}
				if (MCClient.productName.equals("AMC")) {
					AppLog.debug("SipService", "DTMF sent via GSM");
					SipService.sendDtmfViaGsm(service, dtmfSequence);
					break;
				}
				if (sendMode == 0) {
					service.featureSendingAsSipCall = true;
					service.sendFeatureAsSipCall(dtmfSequence);
					break;
				}
				if (SipService.isSipDtmfEnabled()) {
					AppLog.debug("SipService", "DTMF sent via SIP 02");
					SipService.sendDtmfViaSip(service, dtmfSequence);
					break;
				}
				AppLog.debug("SipService", "DTMF sent via GSM 03");
				SipService.sendDtmfViaGsm(service, dtmfSequence);
				break;
			}
			// voice mail requested
			SipService.featureInProgress = false;
			service.callVoiceMail();
			break;
		}

		case 17: {
			service.handleRejectTimer();
			SipService.updateCallState();
			break;
		}

		case 18: {
			AppLog.debug("SipService", "Send DTMF triggered by dial pad");
			SipService.sendDtmfFromDialPad(service, (String) msg.obj);
			break;
		}

		case 19: {
			String simNumber = (String) msg.obj;
			AppLog.debug("SipService", "sim switching...mIsManualSimSwitchPressed: "
					+ service.manualSimSwitchPressed);

			// A pending manual SIM switch press takes priority: a CallThrough to the SIM switch
			// number runs from the MCClient activity and the flag is reset, while obj is not used.
			if (service.manualSimSwitchPressed) {
				new CallThrough(MCClient.getInstance(), service.getSimSwitchNumber()).execute();
				SipService.resetManualSimSwitch(service);
				break;
			}

			// Unless SIM switch via HTTPS is enabled or the product is AMC, the user gets an
			// OK/Cancel dialog instead. It is built on the MCClient activity because an
			// AlertDialog needs an activity context.
			if (!CommonUtils.isFeatureEnabled("SIM Switch via HTTPS")
					&& !MCClient.productName.equalsIgnoreCase("AMC")) {
				final MCClient mcClient = MCClient.getInstance();
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						mcClient);
				alertBuilder.setMessage(R.string.sim_switch_alert_not_registered);
				alertBuilder.setPositiveButton(R.string.dialog_ok, new SimSwitchOkListener(this));
				alertBuilder.setCancelable(true).setNegativeButton(R.string.dialog_cancel,
						new SimSwitchCancelListener(this));

				final AlertDialog alert = alertBuilder.create();
				if (mcClient instanceof Activity) {
					// set parent to our activity
					alert.setOwnerActivity(mcClient);
				}
				alert.show();
				break;
			}

			SipService.featureInProgress = false;

			// The current SIM serial number is the input to the search. A failure in startSearch
			// is only logged, and onSimSwitchStarted still runs.
			final String simSerialNumber = service.telephonyManager.getSimSerialNumber();
			SimTravelling simTravelling = new SimTravelling(simNumber);
			try {
				simTravelling.startSearch(simSerialNumber);
			} catch (Exception ex) {
				AppLog.logException(ex);
			}
			SipService.onSimSwitchStarted(service);
			break;
		}

		case 20: {
			String ecnRealNumber = (String) msg.obj;

			// retrieve the ECN number
			String ecnNumber;

			// For AMC the real number is reformatted and the PBX ECN number is used; other
			// products use the configured ECN number.
			if (MCClient.productName.equals("AMC")) {
				ecnRealNumber = service.numberFormatter.formatNumber(ecnRealNumber, "");
				AppLog.warn("SipService", "AMC so + number is formated ::: " + ecnRealNumber);
				ecnNumber = AppConfig.getPbxEcnNumber();
			} else {
				ecnNumber = AppConfig.getEcnNumber();
			}

			// check for a valid ecn number
			if (CommonUtils.isEmpty(ecnNumber)) {
				service.uiNotifier.showSettingRequired(service
						.getString(R.string.settings_feature_access_number), 4);
				SipService.featureInProgress = false;
				break;
			}

			Uri uri;

			// The access number and the target are joined by a pause character, 'p' on HTC Hero
			// and ',' elsewhere. For example, ECN 100 with a formatted suffix of 555 gives
			// tel:100,555.
			if (Build.MODEL.toLowerCase().contains("htc hero")) {
				uri = Uri.parse(String.format("tel:%sp%s", ecnNumber,
						AppConfig.formatDialSuffix(ecnRealNumber)));
			} else {
				uri = Uri.parse(String.format("tel:%s,%s", ecnNumber,
						AppConfig.formatDialSuffix(ecnRealNumber)));
			}

			// mark the call as an active call
			AudioHandler.getInstance(service).setCallActive();

			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// disable all phone call handlers at this point
			DialerHandler.disableHandling();
			BackupDialerHandler.disableHandling();

			AppLog.debug("SipService", "Staring ECN call to uri: " + uri + "PhoneNumber = "
					+ ecnRealNumber);
			service.startActivity(intent);
			break;
		}

		// terminate call
		case 21: {
			// The pending incoming-call flag is cleared first. A GSM call is ended in preference
			// to a SIP call, and if neither is active nothing else happens.
			SipService.incomingCallPending = false;
			AppLog.debug("SipService", "Messages.TERMINATE_CALL" + SipService.isCallActive());

			if (service.isGsmCallActive()) {
                // gsm call is active
				AppLog.debug("SipService","terminate gsm feature: isGsmCallActive()? true");
				CommonUtils.endGsmCall(SipService.getInstance());
			} else if (SipService.isCallActive()) {
				service.terminateCall();
			}
			break;
		}

		case 24: {
			String phoneNumber = ((NamedFlag) msg.obj).getName();
			// dialedNumber is only filled when empty, so a number stored earlier, for example by
			// case 9, is kept.
			if (CommonUtils.isEmpty(SipService.dialedNumber)) {
				SipService.dialedNumber = phoneNumber;
			}

			SipService.updateDatabase();

			int maxLength;
			try {
				// A non-numeric maximum length becomes 0. Because the callthrough number is
				// non-empty past the check below, this always rules out the concatenated form.
				maxLength = Integer.parseInt(AppConfig.getMaxGsmNumberLength());
			} catch (NumberFormatException nfe) {
				CommonUtils.log("SipService","Maximal GSM number length should only contain numbers!",LogLevel.WARNING);
				maxLength = 0;
			}

			// An empty callthrough number stops here with a settings prompt and an alert, and the
			// prompt text differs for AMC.
			if ("".equals(AppConfig.getCallThroughNumber())) {
				if (MCClient.productName.equals("AMC")) {
					service.uiNotifier.showSettingRequired(service
							.getString(R.string.enterprise_numbers_settings_call_pbx_dialin_number), 4);
				} else {
					service.uiNotifier.showSettingRequired(service
							.getString(R.string.enterprise_numbers_settings_call_through_number), 4);
				}
				CommonUtils.showAlert(service
						.getString(R.string.no_callthrough_number_alert));
				break;
			}

			Uri uri;
			String text;

			// callthrough nr - nr, only for plain digit numbers that fit
			// into the maximal GSM number length
			if (!MCClient.productName.equals("AMC") && !phoneNumber.startsWith("+")
					&& maxLength >= AppConfig.getCallThroughNumber().length() + phoneNumber.length()
					&& isNumeric(phoneNumber)) {
				// Example: callthrough number 0123, number 456 and a maximum length of 10 give
				// tel:0123456, since 4 + 3 ≤ 10. Only the callthrough part is URI-encoded, and the
				// number is appended as is.
				text = String.format("tel:%s", Uri.encode(AppConfig.getCallThroughNumber())
						+ phoneNumber);
				uri = Uri.parse(text);
			} else {
				// only the part after '#' of the callthrough number is dialed
				String enterpriseNumber = AppConfig.getCallThroughNumber();
				// Only the text after the first '#' is kept, so "9#0123" becomes "0123". With no
				// '#', indexOf returns -1 and the whole number stays.
				enterpriseNumber = enterpriseNumber.substring(enterpriseNumber.indexOf("#") + 1);
				// The same pause rule as in case 20 applies here: 'p' on HTC Hero and ','
				// elsewhere.
				if (Build.MODEL.toLowerCase().contains("htc hero")) {
					text = String.format("tel:%sp%s", Uri
							.encode(enterpriseNumber), AppConfig
							.formatDialSuffix(phoneNumber));
					uri = Uri.parse(text);
				} else {							
					text = String.format("tel:%s,%s", Uri
							.encode(enterpriseNumber), AppConfig
							.formatDialSuffix(phoneNumber));
					uri = Uri.parse(text);
				}							
			}

			if (uri != null && text != null) {
				AppLog.debug("SipService", "Performing Callthrough with number: " + text
						+ " using Uri: " + uri);
			}

			CallTrace.log("Starting outgoing callthrough call, intended Uri: " + uri);
			AudioHandler.getInstance(service).setCallActive();
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// disable all phone call handlers at this point
			DialerHandler.disableHandling();
			BackupDialerHandler.disableHandling();

			service.startActivity(intent);
			break;
		}

		case 26: {
			AppLog.warn("SipService", "Messages.START_SIP_SERVICE_NG");
			SipService.startSipService(service);
			// Cases 26 and 27 differ only in the flag passed to initEngine, and engineStarted is
			// set once initEngine returns.
			SipService.initEngine(service, false);
			service.engineStarted = true;
			break;
		}

		case 27: {
			AppLog.warn("SipService", "Messages.START_SIP_SERVICE_AND_REGISTER_NG");
			SipService.startSipService(service);
			SipService.initEngine(service, true);
			service.engineStarted = true;
			break;
		}

		case 28: {
			AppLog.debug("SipService", "STOP_SIP_SERVICE_NG");
			// Each receiver is unregistered in its own try block, so a failure on one still lets
			// the other receiver and the SIP account be released. A receiver field is only cleared
			// after its unregister succeeds.
			if (service.connectivityReceiver != null) {
				try {
					service.unregisterReceiver(service.connectivityReceiver);
					SipService.clearConnectivityReceiver(service);
				} catch (Exception ex) {
					CommonUtils.logException("SipService", ex);
				}
			}
			if (service.callStateReceiver != null) {
				try {
					service.unregisterReceiver(service.callStateReceiver);
					SipService.clearCallStateReceiver(service);
				} catch (Exception ex) {
					CommonUtils.logException("SipService", ex);
				}
			}
			// The account is unregistered from sipManager before it is released.
			if (service.sipManager != null) {
				service.sipManager.unregister(service.sipAccount);
			}
			if (service.sipAccount != null) {
				service.sipAccount.release();
			}
			service.engineStarted = false;
			// This completes the restart begun in case 2. The flag is reset before scheduling, so
			// a new restart request will be accepted again.
			if (service.serviceRestarting) {
				CommonUtils.log("SipService", "Scheduling engine restart...", LogLevel.DEBUG);
				service.serviceRestarting = false;
				service.scheduleEngineRestart();
			}
			break;
		}

		// answer the incoming call
		case 35: {
			SipService.incomingCallPending = false;
			AppLog.warn("SipService", "ANSWER_CALL_NG");
			// The accept itself runs on AcceptCallThread, while the accepted state and
			// onCallAccepted are signalled right away, whether or not sipManager is null.
			if (service.sipManager != null) {
				new AcceptCallThread(this).start();
			}
			AppLog.warn("SipService", "fireStateChanged: CALL_ACCEPTED");
			SipService.fireStateChanged(10, "");
			SipService.onCallAccepted(service);
			break;
		}

		case 36: {
			try {
				// Expects the array that FdialNotifyThread posts: number, ResponseListener and
				// Boolean ecn flag, in that order.
				final Object[] sipMessageData = (Object[]) msg.obj;
				final String dtmfNumberToSend = (String) sipMessageData[0];
				final ResponseListener listener = (ResponseListener) sipMessageData[1];
				final boolean ecn = (Boolean) sipMessageData[2]; // enterprise
				// call
				// flag

				if (ecn) { // fcm_notify
					if ("".equals(AppConfig.getEcnNumber())) {
						service.uiNotifier.showSettingRequired(service
								.getString(R.string.aastra_settings_mcconfig_ecn_number_settings), 4);
						CommonUtils.showAlert(service
								.getString(R.string.no_callthrough_number_alert));
						break;
					}
				} else { // call_through
					if ("".equals(AppConfig.getCallThroughNumber())) {
						service.uiNotifier.showSettingRequired(service
								.getString(R.string.enterprise_numbers_settings_call_through_number), 4);
						CommonUtils.showAlert(service
								.getString(R.string.no_callthrough_number_alert));
						break;
					}
				}

				// Any failure, including a null sipManager or a wrong array layout, is only logged.
				service.sipManager.sendCallThroughMessage(dtmfNumberToSend, service.sipAccount, listener);
			} catch (Exception ex) {
				CommonUtils.logError("SipService", "Exception while sending callthrough call SIP message: ", ex);
			}
			break;
		}

		case 37: {
			try {
				// Expects obj as an array of the sequence followed by a SipRequestListener; any
				// failure is only logged.
				Object[] sipMessageData = (Object[]) msg.obj;
				String dtmfNumberToSend = (String) sipMessageData[0];

				SipRequestListener listener = (SipRequestListener) sipMessageData[1];

				service.sipManager.sendDtmfSequence(dtmfNumberToSend, service.sipAccount, listener);	
			} catch (Exception ex) {
				CommonUtils.logError("SipService", "Exception while sending DTMF Seq via SIP message: ", ex);
			}
			break;
		}

		case 38: {
			try {
				service.sipManager.sendDtmfBundle(service.sipAccount, new DtmfBundleListener());
			} catch (Exception ex) {
				CommonUtils.logError("SipService", "Exception while sending DTMF Seq via SIP message: ", ex);
			}
			break;
		}

		case 39: {
			int state = msg.arg1;
			// arg1 16 shows the notifier and 17 hides it; other values, or a null notifier, are
			// ignored.
			if (service.uiNotifier != null) {
				switch (state) {
				case 16:
					service.uiNotifier.show();
					break;
				case 17:
					service.uiNotifier.hide();
					break;
				default:
					break;
				}
			}
			break;
		}

		case 40: {
			int status = msg.arg1;
			if (service.uiNotifier != null) {
				// arg1 is passed to the notifier unchanged as its status.
				service.uiNotifier.setStatus(status);
			}
			break;
		}

		default:
			super.handleMessage(msg);
			break;
		}
	}
}

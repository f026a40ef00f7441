/*
 * Handed out by SipService.onBind as the ISipService of the running service; each call forwards to
 * the service, its static state, SipManager, AudioManager or HoldController. Engine start and stop
 * and SIP dials become ServiceMessageHandler messages, while the call queries read SipManager and
 * SipService statics directly. Only the one account in service.sipAccount is known, and the
 * account methods throw IllegalArgumentException for any other URI. Listeners go into
 * SipService.listeners, the list that fireStateChanged and fireCallInfo walk.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.jalreto.mcclient.media.AudioHandler;
import com.jalreto.mcclient.service.calls.CallInfo;
import com.jalreto.mcclient.service.ui.HoldController;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.util.CommonUtils;

/**
 * The binder that SipService.onBind hands out: ISipService calls go to the service.
 */
final class SipServiceBinder extends Binder implements ISipService {

	final SipService service;

	SipServiceBinder(SipService service) {
		this.service = service;
	}

	@Override
	public IBinder asBinder() {
		// Returns itself, so a client in the same process uses this object directly as the
		// interface.
		return this;
	}

	@Override
	public void start() {
		service.messageHandler.sendEmptyMessage(27);
	}

	@Override
	public void stop() {
		service.stopEngine();
	}

	@Override
	public boolean hasAccount(String accountUri) {
		// False before the engine has started, since sipAccount is null then.
		return service.sipAccount != null && service.sipAccount.getAccountId().equals(accountUri);
	}

	@Override
	public void unregister(String accountUri) {
		checkAccount(accountUri);
		service.sipManager.unregister(service.sipAccount);
	}

	/** The client has the one account of its settings: it is the selected one. */
	@Override
	public void selectAccount(String accountUri) {
		checkAccount(accountUri);
	}

	/** With one account there is nothing to order. */
	@Override
	public void setPriority(String accountUri, int priority) {
		checkAccount(accountUri);
	}

	private void checkAccount(String accountUri) {
		if (!hasAccount(accountUri)) {
			throw new IllegalArgumentException("no account " + accountUri);
		}
	}

	@Override
	public int getState() {
		// The last state stored by fireStateChanged, starting at 8.
		return SipService.callState;
	}

	@Override
	public String getStatusText() {
		return service.getString(StatusNotifier.getStatusText());
	}

	/** True while the service runs and is registered. */
	@Override
	public boolean isConnectedState() {
		return SipService.isRunning() && SipService.isRegistered();
	}

	@Override
	public CallInfo getCallInfo() {
		return SipManager.getInstance().getCallInfo();
	}

	/** Seconds since the SIP call was answered. */
	@Override
	public long getCallDuration() {
		return SipManager.getInstance().getCallDuration();
	}

	/** A SIP call can be made now. */
	@Override
	public boolean isAvailable() {
		// For example, registered over Wi-Fi with no call gives true; with a call up, or
		// registered only over mobile data, it gives false.
		return SipService.isSipCallPossible() && !SipService.isCallActive();
	}

	@Override
	public boolean isBusy() {
		return SipService.isCallActive();
	}

	@Override
	public boolean isInCall() {
		return SipManager.getInstance().isInCall();
	}

	@Override
	public boolean isRinging() {
		// Reads the static flag of the service, not SipManager.
		return SipService.incomingCallPending;
	}

	/** The microphone is recorded: in a call and not muted. */
	@Override
	public boolean isRecording() {
		// For example, in a call with the microphone muted, this gives false.
		return isInCall() && !isMuted();
	}

	@Override
	public boolean isOnHold() {
		return SipManager.getInstance().isOnHold();
	}

	@Override
	public boolean isMuted() {
		// Mute is the system AudioManager's setting, so mute, unmute, isMuted and
		// setOption("mute") all act on one device-wide flag.
		return audioManager().isMicrophoneMute();
	}

	@Override
	public boolean isSpeakerOn() {
		return AudioHandler.getInstance(service).isSpeakerphoneRequested();
	}

	/** Calls the number over SIP with its in-call notification (message 6). */
	@Override
	public void dial(String target) {
		service.messageHandler.obtainMessage(6, target).sendToTarget();
	}

	@Override
	public void answer() {
		service.answerCall();
	}

	@Override
	public void decline() {
		service.rejectCall();
	}

	@Override
	public void terminate(String reason) {
		AppLog.info("SipServiceBinder", "terminate: " + reason);
		service.hangUpCall();
	}

	@Override
	public void transfer(String target) {
		try {
			SipManager.getInstance().transfer(target);
		} catch (Exception e) {
			CommonUtils.logException("SipServiceBinder", "not transferred to " + target, e);
		}
	}

	@Override
	public void mute() {
		audioManager().setMicrophoneMute(true);
	}

	@Override
	public void unmute() {
		audioManager().setMicrophoneMute(false);
	}

	@Override
	public void pause() {
		// Hold goes through a new HoldController, while resume uses its static resumeCall.
		new HoldController().setHold(true);
	}

	@Override
	public void resume() {
		HoldController.resumeCall();
	}

	private AudioManager audioManager() {
		return (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void addListener(CallListener listener) {
		SipService.listeners.add(listener);
	}

	@Override
	public void removeListener(CallListener listener) {
		SipService.listeners.remove(listener);
	}

	/** Options of the call: "speaker", "mute" and "hold". */
	@Override
	public void setOption(String option, boolean value) {
		if ("speaker".equals(option)) {
			AudioHandler.getInstance(service).setSpeakerphoneOn(value);
		} else if ("mute".equals(option)) {
			audioManager().setMicrophoneMute(value);
		} else if ("hold".equals(option)) {
			new HoldController().setHold(value);
		} else {
			// Any other name throws, including case variants such as "Speaker", since the
			// comparison is exact.
			throw new IllegalArgumentException("no option " + option);
		}
	}

	/** Sets the option, and sets it back after the timeout (ms). */
	@Override
	public void setOptionWithTimeout(final String option, final boolean value, int timeout) {
		setOption(option, value);
		// The reverse value is posted on the service's message handler after timeout ms; for
		// example, ("mute", true, 5000) unmutes 5 s later. An unknown option throws in the first
		// setOption, before anything is posted.
		service.messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sets !value whatever was changed in between, undoing a later change of the same
				// option too.
				setOption(option, !value);
			}
		}, timeout);
	}
}

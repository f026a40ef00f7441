package com.jalreto.mcclient.service;

import android.os.Binder;
import android.os.IBinder;

import com.jalreto.mcclient.service.calls.CallInfo;
import com.jalreto.mcclient.service.ui.StatusNotifier;

/**
 * The binder that SipService.onBind hands out: ISipService calls go to the service.
 */
final class SipServiceBinder extends Binder implements ISipService {

	private static final String CALLS = "SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info";

	final SipService service;

	SipServiceBinder(SipService service) {
		this.service = service;
	}

	@Override
	public IBinder asBinder() {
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
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public long getCallDuration() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isAvailable() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isBusy() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isInCall() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isRinging() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isRecording() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isOnHold() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isMuted() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public boolean isSpeakerOn() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void dial(String target) {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void answer() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void decline() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void terminate(String reason) {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void transfer(String target) {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void mute() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void unmute() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void pause() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void resume() {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void addListener(CallListener listener) {
		SipService.listeners.add(listener);
	}

	@Override
	public void removeListener(CallListener listener) {
		SipService.listeners.remove(listener);
	}

	@Override
	public void setOption(String option, boolean value) {
		throw new UnsupportedOperationException(CALLS);
	}

	@Override
	public void setOptionWithTimeout(String option, boolean value, int timeout) {
		throw new UnsupportedOperationException(CALLS);
	}
}

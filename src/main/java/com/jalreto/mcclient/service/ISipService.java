/*
 * Binder interface (IInterface) for controlling a SIP calling service from another component. It
 * covers start and stop, account handling, state and call queries, call actions, listener
 * registration and boolean options. Each method declares RemoteException because a call may cross
 * a process boundary and fail in transport.
 */
package com.jalreto.mcclient.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.calls.CallInfo;

public interface ISipService extends IInterface {
	public void            start() throws RemoteException;
	public void            stop() throws RemoteException;

	/**
	 * Accounts are identified by their URI string.
	 */
	public boolean         hasAccount(String accountUri) throws RemoteException;
	public void            unregister(String accountUri) throws RemoteException;
	public void            selectAccount(String accountUri) throws RemoteException;
	public void            setPriority(String accountUri, int priority) throws RemoteException;
	
	/**
	 * These are read-only queries about service and call state.
	 */
	public int             getState() throws RemoteException;
	public String          getStatusText() throws RemoteException;
	public boolean         isConnectedState() throws RemoteException;
	public CallInfo        getCallInfo() throws RemoteException;
	public long            getCallDuration() throws RemoteException;

	public boolean         isAvailable() throws RemoteException;
	public boolean         isBusy() throws RemoteException;
	public boolean         isInCall() throws RemoteException;
	public boolean         isRinging() throws RemoteException;
	public boolean         isRecording() throws RemoteException;
	public boolean		   isOnHold() throws RemoteException;
	public boolean	   	   isMuted() throws RemoteException;
	public boolean	   	   isSpeakerOn() throws RemoteException;
	
	/**
	 * These are actions on a call; none of them returns a value.
	 */
	public void            dial(String target) throws RemoteException;
	public void            answer() throws RemoteException;
	public void            decline() throws RemoteException;
	public void            terminate(String reason) throws RemoteException; 
	public void            transfer(String target) throws RemoteException;
	public void            mute() throws RemoteException;
	public void            unmute() throws RemoteException;
	public void            pause() throws RemoteException;
	public void            resume() throws RemoteException;

	/**
	 * Listeners are passed as CallListener objects and removed with the same reference.
	 */
	public void            addListener(CallListener listener) throws RemoteException;
	public void            removeListener(CallListener listener) throws RemoteException;
	
	public void            setOption(String option, boolean value) throws RemoteException;
	/**
	 * Like setOption but with an extra int timeout, whose unit this interface doesn't define.
	 */
	public void            setOptionWithTimeout(String option, boolean value, int timeout) throws RemoteException;
}

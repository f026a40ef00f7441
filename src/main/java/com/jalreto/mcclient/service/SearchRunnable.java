/*
 * Looks up the SIM by simTravelling.searchNumber in the SIM card database, storing it with
 * simTravelling.phoneNumber when it is not there. It then sends the change request and posts the
 * HttpResult to simTravelling.resultHandler.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.gui.settings.SimCardDatabase;

/**
 * The SIM search of SimTravelling: the number of a known SIM comes from the SIM card database, a
 * new SIM is stored there with the number given; then the change request is sent and its result
 * handed to the result handler.
 */
public class SearchRunnable implements Runnable {

	final SimTravelling simTravelling;

	public SearchRunnable(SimTravelling simTravelling) {
		this.simTravelling = simTravelling;
	}

	@Override
	public void run() {
		SimCardDatabase database = new SimCardDatabase(SipService.getContext());
		String storedNumber = database.findPhoneNumber(simTravelling.searchNumber);
		// A null result means the SIM is unknown, and it is stored with the number given.
		if (storedNumber == null) {
			database.storeSimCard(simTravelling.searchNumber, simTravelling.phoneNumber);
		} else {
			SimTravelling.buildQueryUrl(storedNumber);
		}
		// The HttpResult travels as message.obj, which ResultHandler casts back; the what value 0
		// is not read there.
		simTravelling.resultHandler.obtainMessage(0, SimTravelling.sendChangeRequest()).sendToTarget();
	}
}

/*
 * Timer task that has every registered SDCardHandler rotate its file if large, holding the list's
 * lock as iteration over a synchronized list requires.
 */
package com.jalreto.mcclient.service;

import java.util.Iterator;
import java.util.TimerTask;

final class SDCardFlushTask extends TimerTask {
	@Override
	public final void run() {
		if (SDCardHandler.handlers != null) {
			synchronized (SDCardHandler.handlers) {
				Iterator itHandlers = SDCardHandler.handlers.iterator();
				while (itHandlers.hasNext()) {
					SDCardHandler sdcardLog = (SDCardHandler) itHandlers.next();
					sdcardLog.rotateIfLarge();
				}
			}
		}
	}
}

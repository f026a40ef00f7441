/*
 * Signals the receiver, waits for a notify on FmcCallBroadcastReceiver.lock, pauses five seconds,
 * then places the pending call.
 */
package com.jalreto.mcclient.service;

final class WaitAndRunThread extends Thread {

    @Override
    public final void run() {
        synchronized (FmcCallBroadcastReceiver.lock) {
            try {
                // Called while the lock is held, so a notify sent in response cannot arrive before
                // wait() releases the lock.
                FmcCallBroadcastReceiver.signalWaiter();
                FmcCallBroadcastReceiver.lock.wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            // An interrupted sleep is only printed; the call is still placed.
            e.printStackTrace();
        }
        FmcCallBroadcastReceiver.placeFmcCall(FmcCallBroadcastReceiver.pendingIntent);
    }
}

/*
 * Repeats one-second vibrations, each followed by a one-second pause, while ringer.vibrating is
 * true and the thread is not interrupted; stopRinging ends the loop by clearing that flag.
 */
package com.jalreto.mcclient.service;

import android.os.SystemClock;

final class VibrateThread extends Thread 
{
  final Ringer ringer;
  
  VibrateThread(Ringer ringer) {
	super();  
    this.ringer = ringer;
  }
  
  @Override
  public final void run() 
  {
    // Vibrate for one second, then pause for one second.
    while (( ringer.vibrating && !Thread.interrupted())) 
    {
  	  ringer.vibrator.vibrate(Ringer.VIBRATE_ON_MS);
  	  SystemClock.sleep(Ringer.VIBRATE_ON_MS + Ringer.VIBRATE_OFF_MS);
    }
  }
}

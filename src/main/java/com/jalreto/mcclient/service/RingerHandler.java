/*
 * Runs on the ringer LooperThread and carries out the Ringer's requests. MSG_PLAY loads the
 * ringtone once and plays it, and MSG_STOP stops the ringtone sent with the message and quits the
 * looper, ending the thread.
 */
package com.jalreto.mcclient.service;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Handler 
 * to send commands to ringer Handler thread
 */
 final  class RingerHandler extends Handler {
   final Ringer ringer;
  
   RingerHandler(Ringer ringer, Looper looper) {
     super(looper);
     this.ringer = ringer;
   }
  
   @Override
   public final void handleMessage(Message msg) 
   {
     if (msg.what == Ringer.MSG_PLAY) 
     {
       if (ringer.ringtone == null && !hasMessages(Ringer.MSG_STOP)) 
       {
         // Loading happens outside the lock. stopRinging clears the queue and posts MSG_STOP while
         // holding the Ringer lock, so repeating the check under that lock keeps a stop sent
         // during the load from being followed by storing the ringtone.
         Ringtone ringtone = RingtoneManager.getRingtone(ringer.context, Ringer.ringtoneUri);
         synchronized (ringer) 
         {
           if (!hasMessages(Ringer.MSG_STOP)) 
           {
             ringer.ringtone = ringtone;
           }
         }
       }
  
       Ringtone ringtone = ringer.ringtone;
       if (ringtone != null && !hasMessages(Ringer.MSG_STOP)) 
       {
         ringtone.play();
         synchronized (ringer) 
         {
          ringer.ringScheduled = false;
          // Only the first play sets playStartTime, which startRinging uses to delay later rings.
          if (ringer.playStartTime < 0) 
          {
            
            ringer.playStartTime = SystemClock.elapsedRealtime();
          }
         }
       }
     } 
     else if (msg.what == Ringer.MSG_STOP) 
     {
       
       // Stop music
      
       Ringtone ringtone = (Ringtone)msg.obj;
       if (ringtone != null) ringtone.stop();
       // Destroy the currently running thread.
       getLooper().quit();
     }
   }
  }

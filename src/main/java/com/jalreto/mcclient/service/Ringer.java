/*
 * Plays the ringtone and drives vibration for an incoming call. startRinging starts a
 * VibrateThread when the audio settings call for vibration. If the ring stream is not muted, it
 * also posts MSG_PLAY to a RingerHandler on a LooperThread created on demand, and the handler
 * loads and plays the ringtone. stopRinging posts MSG_STOP carrying the current ringtone, which
 * stops it and quits that looper, then drops the thread, handler and timing state so the next
 * startRinging builds fresh ones. Shared fields are guarded by synchronizing on the Ringer
 * instance.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import com.jalreto.util.CommonUtils;

/**
 * The {@code Ringer} manages the ringing for an incoming call.  It plays
 * the ringtone and/or vibrates as appropriate.
 */
public final class Ringer {
  
    private static final String TAG = Ringer.class.getName();
    
    /** debug logging flag */
    private final static boolean DEBUG = false;
  
    /**
     * Durations of one vibration and of the pause after it.
     */
    static final int VIBRATE_ON_MS = 1000; // on vibrate duration (in ms)
    static final int VIBRATE_OFF_MS = 1000; // off vibrate duration (in ms)
  
    // Event codes to send to the ringer Handler.
    static final int MSG_PLAY = 1;
    static final int MSG_STOP = 3;
  
    /** The {@link Ringtone} used to play the ringtone. */
    Ringtone ringtone;
  
    /**
     * The {@link Vibrator} used to vibrate the phone when ringing.
     */
    final Vibrator vibrator;
  
    /**
     * The thread that does the vibrations.
     */
    private VibrateThread vibrateThread;

    /**
     * Flag that keeps the vibrate thread running.
     */
    volatile boolean vibrating;
    
    /**
     * Time when we got the first event to start ringing, elapsed realtime.
     */
    private long firstRingTime = -1;
    
    /**
     * Time we actually started playing the first ring, elapsed realtime.
     */
    long playStartTime = -1;

    /**
     * Flag indicating whether a play request is pending.
     */
    boolean ringScheduled;

    /**
     * Thread on which playRinger and stopRinger are run.
     */
    private LooperThread looperThread;

    /**
     * Thread-instance of our {@link Handler}.
     */
    private Handler handler;

    /**
     * Application Context for the implicit intent to play ringtones.
     */
    final Context context;

    /**
     * The URI for the Ringtone we're playing, that is the sound file which is played for the
     * default Ringtone. The content of this object should be identical to the one Android System
     * plays for the default incoming call.
     */
    static Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.getDefaultType(Settings.System.DEFAULT_RINGTONE_URI));

    public Ringer(Context context) {
      this.context = context;
      this.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A null uri is ignored, so the previous or default uri stays in use; the static value is
     * shared by all instances and read by RingerHandler when it loads a ringtone.
     */
    public static void setRingtoneUri(Uri ringtoneUri) {
      if (ringtoneUri != null) {
        Ringer.ringtoneUri = ringtoneUri;
      }
    }

    private static void log(String msg) {
      AppLog.log(TAG, "[Ringer] " + msg);
    }

    /**
     * @return true iff the ringtone or vibrator is currently in use.
     */
    private boolean isActive() {
      synchronized (this) {
          return isPlayingOrQueued() || isVibrating();
      }
    }
  
    /**
     * @return true iff the ringtone is playing or queued
     * to play.
     */
    private boolean isPlayingOrQueued() {
      synchronized (this) {
        // A pending MSG_PLAY counts as queued, so a delayed play that has not fired yet still
        // blocks another schedule in startRinging.
        return (ringtone != null && ringtone.isPlaying()) || (handler != null && handler.hasMessages(MSG_PLAY));
      }
    }

    /**
     * @return true iff the vibrator is in use.
     */
    private boolean isVibrating() {
      synchronized (this) {
          return vibrateThread != null;
      }
    }

/** 
 * 
 * @return true iff the device is set to be vibrate
 */
    // Checks whether the device should vibrate. 
    private boolean shouldVibrate() {
      AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      boolean shouldVibrate=false;
      try {
        // Below Jelly Bean the decision is left to AudioManager.shouldVibrate; from Jelly Bean on
        // it is rebuilt from the ringer mode and the vibrate_when_ringing setting, which
        // CommonUtils.isVibrateWhenRingingForced can override to 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
          shouldVibrate = audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
        }
        else{
          int vibrateSetting = CommonUtils.isVibrateWhenRingingForced() ? 1 : Settings.System.getInt(context.getApplicationContext().getContentResolver(),"vibrate_when_ringing", 0);
          int ringerMode =  audioManager.getRingerMode();
          // Because && binds tighter than ||, this reads (normal mode and setting 1) or vibrate
          // mode; silent mode never vibrates on this path.
          if (ringerMode == AudioManager.RINGER_MODE_NORMAL && vibrateSetting== 1 ||
               ringerMode == AudioManager.RINGER_MODE_VIBRATE ){
            shouldVibrate = true;
          }
          else{
            shouldVibrate = false;
          }
        }
   
      } catch (Exception e) {
        CommonUtils.logException(TAG, "Exception when trying to determine vibration setting: ", e);
        // A failure while reading the settings falls back to vibrating rather than staying still.
        shouldVibrate = true;
      }
  
      return shouldVibrate;
    }
  
    // Initialize the ringer handlerThread
    private void initHandler() {
      if (looperThread == null) {
        looperThread = new LooperThread(this, "ringer");
        handler = new RingerHandler(this, looperThread.getLooper());
      }
    }
  
    public final void startRinging() {
      synchronized (this) {
        // The null check keeps a repeated startRinging from starting a second vibration loop.
        if (shouldVibrate() && vibrateThread == null) {
          vibrating = true;
          vibrateThread = new VibrateThread(this);
          vibrateThread.start();
        }
  
        // The ringtone is only started if the ring volume is not muted and
        // no previous ring is still playing or pending.
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // This return comes after the vibration step, so a device with ring volume 0 can still
        // vibrate but never schedules MSG_PLAY.
        if(0 == (audioManager.getStreamVolume(AudioManager.STREAM_RING)))return;
        if(!(isPlayingOrQueued() || ringScheduled)) 
        {
          if (looperThread == null) {
            looperThread = new LooperThread(this, "ringer");
            handler = new RingerHandler(this, looperThread.getLooper());
          }

          // "stop": clear out all previous messages.
          handler.removeCallbacksAndMessages(null);

          // ringScheduled stays true until RingerHandler plays the ringtone or stopRinging resets
          // it, so repeated calls in between queue nothing more.
          ringScheduled = true;
          // Example: a first request at elapsed 1000 ms sends MSG_PLAY at once; if the handler
          // then records playStartTime 1300, a later request is delayed by 1300 - 1000 = 300 ms,
          // the time the first ring needed to start.
          if (firstRingTime < 0) {
            // Set of first ring load call
            firstRingTime = SystemClock.elapsedRealtime();
            handler.sendEmptyMessage(MSG_PLAY);
          } else if (playStartTime > 0) {
            // After first ring load call, we can ring if our playStartTime is set.
            handler.sendEmptyMessageDelayed(MSG_PLAY, playStartTime - firstRingTime);
          } else {
            // Else, delay ring pending a complete first call
            firstRingTime = SystemClock.elapsedRealtime();
          }
        }
      }
    }
  
    public final void stopRinging() {
      synchronized (this) {
        if (handler != null) {
          handler.removeCallbacksAndMessages(null);
  
          // Stop ring
          Message msg = handler.obtainMessage(MSG_STOP);
          msg.obj = ringtone;
          handler.sendMessage(msg);
  
          // Dropping these makes the next startRinging create a new LooperThread, since the old
          // looper ends on MSG_STOP.
          looperThread = null;
          handler = null;
          ringtone = null;
          //Reset the playRingTime
          firstRingTime = -1;
          playStartTime = -1;
          ringScheduled = false;
        }
  
        if (vibrateThread != null) {
          // Clearing vibrating lets VibrateThread leave its loop after its current pause, and the
          // null reference allows a new thread on the next start.
          vibrating = false;
          vibrateThread = null;
        }
  
        // Also immediately cancel any vibration in progress.
        vibrator.cancel();
      }
    }
  }

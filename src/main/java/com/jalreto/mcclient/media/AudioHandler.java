/*
 * Keeps one shared instance that tracks the call audio state (idle, ringing, call on earpiece or
 * speaker, or unknown after focus loss), audio focus and Bluetooth or wired headset presence, and
 * drives AudioManager mode, speakerphone and stream solo from it. getInstance builds it and
 * registers it for Bluetooth and headset broadcasts; release sets it idle, unregisters it and
 * drops it. Callers move it through setRinging, setCallActive, setSpeakerphoneOn and setIdle,
 * while focus changes and broadcasts update the same fields. Speakerphone availability is pushed
 * to static AudioDeviceListeners.
 */
package com.jalreto.mcclient.media;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.Ringer;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  <p/>
 * Manages audio focus, audio mode and the audio route (earpiece, speakerphone,
 * Bluetooth) for ringing and active calls.
 * </p>
 *
 */
public class AudioHandler extends BroadcastReceiver implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The audio mode passed to setMode for active calls, fixed when the class loads.
     */
    private static final int callMode = AudioUtils.getCallMode();
    /**
     * Raw list of AudioDeviceListener, created by the first addListener and shared across
     * instances; duplicates are skipped when adding.
     */
    private static List listeners;
    private static final String TAG = "AudioHandler";
    /**
     * The singleton returned by getInstance and cleared by release.
     */
    private static AudioHandler instance;
    /**
     * Headset profile proxy; release closes it when it is non-null.
     */
    Object bluetoothProxy;
    /**
     * The last connected Bluetooth audio device, cleared when that kind of device disconnects.
     */
    BluetoothDevice bluetoothDevice;
    final AudioManager audioManager;
    private final boolean bluetoothSupported;
    private final Context context;
    /**
     * Starts IDLE; CALL_UNKNOWN marks a call whose route is uncertain after a focus loss.
     */
    CallAudioState state;
    private Object bluetoothListener;
    /**
     * Holds AUDIOFOCUS_NONE, AUDIOFOCUS_GAIN, -1 after a failed request, or the last focusChange
     * value; onAudioFocusChange treats negative values as lost focus.
     */
    private int focusState;
    /**
     * Whether the speaker is wanted; setCallActive reads it to pick the route.
     */
    boolean speakerRequested;
    private boolean hasFocus;
    boolean bluetoothConnected;
    /**
     * Follows the SCO state broadcasts; it is also cleared on focus loss and on Bluetooth
     * disconnect.
     */
    boolean scoOn;
    private Ringer toneHelper;
    /**
     * Counts setStreamSolo(true) calls not yet undone, so the unsolo loops can undo each of them.
     */
    private int soloCount;
    /**
     * Runs the delayed retry tasks on the main thread.
     */
    private final Handler mainHandler;

    //----------------------- Constructor and singleton methods -----------------------
    @SuppressLint("NewApi")
    private AudioHandler(Context context) {
        this.state = CallAudioState.IDLE;

        this.focusState = AudioManager.AUDIOFOCUS_NONE;
        this.speakerRequested = false;
        this.hasFocus = false;
        this.bluetoothConnected = false;
        this.scoOn = false;
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.bluetoothSupported = AudioUtils.isBluetoothSupported();
        this.soloCount = 0;

        // On Ice Cream Sandwich and later, a headset profile device that is already connected sets
        // bluetoothConnected, and the headset profile proxy is requested through a
        // BluetoothProfileListener holding this instance; any exception is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                        AppLog.debug(TAG, "isBluetoothAudioConnected() - detected a connected bluetooth headset / handsfree device.");
                        this.bluetoothConnected = true;
                    }

                    bluetoothListener = new BluetoothProfileListener(this);
                    adapter.getProfileProxy(this.context.getApplicationContext(), (BluetoothProfile.ServiceListener) bluetoothListener, BluetoothProfile.HEADSET);
                }
            } catch (Exception ex) {
                CommonUtils.logError(TAG, "isBluetoothAudioConnected() - exception occoured:", ex);
            }
        }

        // Registers for ACL connect and disconnect, bond changes, headset plug and the SCO state
        // action that fits the platform version; release has to unregister this receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        } else {
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        }
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.context.registerReceiver(this, intentFilter);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public static synchronized AudioHandler release() {
        if (instance != null) {

            // Runs while instance is still set, because setIdle synchronizes on instance.
            instance.setIdle();
            try {
                // An unregister failure also skips closing the proxy, because both steps share the
                // outer try.
                instance.context.unregisterReceiver(instance);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && instance.bluetoothProxy != null) {
                    try {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            adapter.closeProfileProxy(BluetoothProfile.HEADSET, (BluetoothProfile) instance.bluetoothProxy);
                        }
                    } catch (Exception ex) {
                        CommonUtils.logError(TAG, "isBluetoothAudioConnected() - exception occoured:", ex);
                    }
                }
            } catch (Exception ex) {
                CommonUtils.logError(TAG, "error unregistering the broadcast receiver:", ex);
            }
        }

        // Returns the released instance, or null when none existed, and clears the singleton so
        // the next getInstance builds a new one.
        AudioHandler local = instance;
        instance = null;

        return local;
    }

    public static synchronized AudioHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AudioHandler(context);
        }

        return instance;
    }

    /**
     * Acts only with Bluetooth connected and focus held, running ForceMicBluetoothTask on its own
     * thread with the delay the caller gives (1700 from setCallActiveEarpiece, 1000 from a
     * Bluetooth connect).
     */
    private void forceMicBluetooth(int delay) {
        if (this.bluetoothConnected && this.hasFocus) {
            new Thread(new ForceMicBluetoothTask(this, delay), "AudioHandler-forceMicBluetooth").start();
        }
    }

    //------------------------ AudioDeviceListener methods ----------------------

    public static void addListener(AudioDeviceListener listener) {
        if (listeners == null) {
            listeners = new ArrayList(3);
        }

        // A listener already in the list is not added twice, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(AudioDeviceListener listener) {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    /**
     * Tells every registered listener whether the speakerphone can be used; nothing happens when
     * no listener is registered.
     */
    private static void notifySpeakerphoneAvailable(boolean available) {
        AppLog.debug(TAG, "notifySpeakerphoneAvailable - " + available);
        if (listeners != null && !listeners.isEmpty()) {
            for (Object listener : listeners) {
                ((AudioDeviceListener) listener).onSpeakerphoneAvailable(available);
            }
        }
    }

    //---------- Thread-safe methods for setting various different audio states ----------

    /**
     *<p/>
     * Routes the call audio to the speakerphone if it can be used, otherwise to the earpiece.
     * </p>
     */
    private synchronized void setCallActiveSpeaker() {
        // Does nothing when already on the speaker; with a wired headset or Bluetooth present it
        // falls back to the earpiece route.
        if (this.state != CallAudioState.CALL_SPEAKER) {
            if (this.canUseSpeakerphone()) {
                AppLog.debug(TAG, "setCallActiveSpeaker()");
                this.state = CallAudioState.CALL_SPEAKER;
                this.speakerRequested = true;
                this.stopToneHelper();

                // The call mode is set only when focus is granted, but the speaker is switched on
                // either way.
                if (this.claimAudioFocus()) {
                    this.audioManager.setMode(AudioHandler.callMode);
                }

                this.audioManager.setSpeakerphoneOn(true);
            } else {
                this.setCallActiveEarpiece();
            }
        }
    }

    /**
     * Creates the Ringer on first use and sets ringtone mode after starting it.
     */
    private void startToneHelper() {
        if (toneHelper == null) {
            toneHelper = new Ringer(context);
        }

        toneHelper.startRinging();
        audioManager.setMode(AudioManager.MODE_RINGTONE);
    }

    /**
     * Dropping the Ringer after stopping it means the next ring builds a new one.
     */
    private void stopToneHelper() {
        if (toneHelper != null) {
            toneHelper.stopRinging();
            toneHelper = null;
        }
    }
    /**
     * Requests voice-call focus only when it is not held; a failed request stores -1 in
     * focusState. Each success solos the voice-call stream once and counts it in soloCount for
     * setIdle to undo, and the return value is whether focus is held.
     */
    private boolean claimAudioFocus() {
        if (!this.hasFocus) {
            this.focusState = AudioManager.AUDIOFOCUS_REQUEST_FAILED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN) ? -1 : AudioManager.AUDIOFOCUS_GAIN;
            if (this.focusState != -1) {
                this.hasFocus = true;
                synchronized (instance) {
                    this.audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
                    ++this.soloCount;
                    AppLog.debug(TAG, "Stream soloed " + this.soloCount + " number of times so far...");
                }
            } else {
                AppLog.warn(TAG, "claimAudioFocus() - Failed to claim audio focus");
                this.hasFocus = false;
            }
        }

        return this.hasFocus;
    }

    /**
     * The same focus teardown as setIdle, but leaves state, mode and speaker untouched.
     */
    private void releaseAudioFocus()
    {
        synchronized(instance)
        {
            AppLog.debug(TAG, "Now unsoloing stream " + soloCount + " number of times...");

            // Undoes each recorded solo, for example a count of 2 makes two setStreamSolo(false)
            // calls and ends at zero.
            while (soloCount > 0)
            {
                audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
                --soloCount;
                AppLog.debug(TAG, "Stream unsoloed, " + soloCount + " number of times left...");
            }
        }

        hasFocus = false;
        audioManager.abandonAudioFocus(this);
        focusState = AudioManager.AUDIOFOCUS_NONE;
    }

    /**
     * Turn the speakerphone on/off request, handling all the specifics of different enablement devices.
     * @param enable True to enable, False to disable.
     */
    public final synchronized void setSpeakerphoneOn(boolean enable) {
        // With focus, the route changes through the state setters. Without focus, the request is
        // only recorded for setCallActive, and the speaker is also switched directly when in a
        // call state with no Bluetooth.
        AppLog.debug(TAG, "setSpeakerphoneOn(" + enable + ") - current status: " + this.state + " - hasFocus? " + this.hasFocus);
        if (this.hasFocus) {
            // With focus, enabling acts only from earpiece or unknown state and disabling only
            // from speaker or unknown state; other combinations change nothing.
            if (enable && (this.state == CallAudioState.CALL_EARPIECE || this.state == CallAudioState.CALL_UNKNOWN)) {
                this.speakerRequested = true;

                this.setCallActiveSpeaker();
            } else if (!enable && (this.state == CallAudioState.CALL_SPEAKER || this.state == CallAudioState.CALL_UNKNOWN)) {
                this.speakerRequested = false;

                this.setCallActiveEarpiece();
            }
        } else {
            // Without focus, in a call state and with no Bluetooth, the speaker is switched at
            // once; otherwise only the request is stored for the next setCallActive.
            if (this.state == CallAudioState.CALL_EARPIECE || this.state == CallAudioState.CALL_SPEAKER || this.state == CallAudioState.CALL_UNKNOWN) {
                if (!this.bluetoothConnected) {
                    this.speakerRequested = enable;

                    this.audioManager.setSpeakerphoneOn(enable);
                    return;
                }
            }

            this.speakerRequested = enable;
        }
    }

    public final synchronized void setRinging()
    {
        if (state != CallAudioState.RINGING) {
            AppLog.debug(TAG, "setRinging()");
            state = CallAudioState.RINGING;
            // Ring focus is transient; a failed request stores -1 and leaves the state RINGING
            // without starting the Ringer.
            focusState = audioManager.requestAudioFocus(this, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_FAILED ? -1 : AudioManager.AUDIOFOCUS_GAIN;

            // A granted request is mapped to AUDIOFOCUS_GAIN above, so the ringer starts only when
            // focus was granted.
            if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
                // Ringtone mode is set both before and after the Ringer starts.
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                if (toneHelper == null) {
                    toneHelper = new Ringer(context);
                }
                toneHelper.startRinging();
                audioManager.setMode(AudioManager.MODE_RINGTONE);
            }
        }
    }

    public final synchronized void setCallActive()
    {
        AppLog.debug(TAG, "setCallActive()");
        // The route comes from speakerRequested, which setSpeakerphoneOn may have stored while
        // focus was not held.
        if (this.speakerRequested) {
            setCallActiveSpeaker();
        } else {
            setCallActiveEarpiece();
        }
    }

    public final synchronized void setCallActiveEarpiece()
    {
        if (this.state != CallAudioState.CALL_EARPIECE) {
            AppLog.debug(TAG, "setCallActiveEarpiece()");
            this.state = CallAudioState.CALL_EARPIECE;
            this.speakerRequested = false;
            stopToneHelper();

            // With focus, Bluetooth without SCO gets a forced Bluetooth mic after a delay of 1700,
            // and with neither Bluetooth nor SCO the speaker is turned off; without focus the
            // speaker is turned off only when no Bluetooth is connected.
            if (this.claimAudioFocus()) {
                this.audioManager.setMode(callMode);
                if (this.bluetoothConnected && !this.scoOn) {
                    AppLog.debug(TAG, "setCallActiveEarpiece() - attempting to route audio via Bluetooth");
                    forceMicBluetooth(1700);
                } else if (!this.scoOn) {
                    this.audioManager.setSpeakerphoneOn(false);
                }
            } else if (!this.bluetoothConnected) {
                this.audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     *<p/>
     Ensures that we are no longer in a call or ringing state. The audio mode and speakerphoneOn are turned back
     to their defaults, and the audio focus is abandoned if it was previously claimed.
     This function is idempotent.
     *
     */
    public final synchronized void setIdle() {
        // Stopping the Ringer and resetting the route run on every call, even when the state is
        // already IDLE.
        stopToneHelper();
        AudioUtils.setAudioRoute(AudioRoute.DEFAULT);
        if (this.state != CallAudioState.IDLE) {
            AppLog.debug(TAG, "setIdle()");
            this.state = CallAudioState.IDLE;
            this.speakerRequested = false;

            // The speaker is turned off only when no headset or Bluetooth device is present.
            if (this.canUseSpeakerphone()) {
                this.audioManager.setSpeakerphoneOn(false);
            }

            this.audioManager.setMode(AudioManager.MODE_NORMAL);

            // Performs the same unsolo loop as releaseAudioFocus, so soloCount ends at zero.
            synchronized (instance) {
                AppLog.debug(TAG, "Now unsoloing stream " + this.soloCount + " number of times...");

                while (this.soloCount > 0) {
                    this.audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
                    --this.soloCount;
                    AppLog.debug(TAG, "Stream unsoloed, " + this.soloCount + " number of times left...");
                }
            }

            this.hasFocus = false;
            // Focus is abandoned even after a loss, because hasFocus alone is not checked here.
            this.audioManager.abandonAudioFocus(this);
            this.focusState = AudioManager.AUDIOFOCUS_NONE;
        }
    }
    //--------------------- Tests/convenience functions

    public final boolean isSpeakerphoneRequested()
    {
        return this.speakerRequested;
    }

    /**
     * <p/>
     * Tests if the speakerphone is available for use.
     * A headset or bluetooth connection causes this to return false.
     * </p>
     */
    public final boolean canUseSpeakerphone() {
        // The wired headset state is read from AudioManager on each call, while Bluetooth comes
        // from the tracked flag.
        return !this.audioManager.isWiredHeadsetOn() && !this.bluetoothConnected;
    }

    /**
     * True if we have aquired audio focus.
     */
    protected final boolean hasAudioFocus() {
        return this.hasFocus;
    }

    //---------------------- OnAudioFocusChangeListener method ---------------
    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        AppLog.debug(TAG, "onAudioFocusChange() - new focus=" + focusChange + " - previous focus=" + this.focusState + " - state=" + this.state);

        // Negative changes are losses: the focus and SCO flags drop and the state becomes
        // CALL_UNKNOWN. A wanted speaker without Bluetooth is retried by SpeakerRetryTask 20 ms
        // later on the main thread.
        if (focusChange < AudioManager.AUDIOFOCUS_NONE) { // LOSS
            // soloCount is kept on loss, so setIdle can still undo every solo later.
            this.hasFocus = false;
            this.scoOn = false;
            this.state = CallAudioState.CALL_UNKNOWN;
            if (this.speakerRequested && !this.bluetoothConnected) {
                this.mainHandler.postDelayed(new SpeakerRetryTask(this), 20L);
            }
        } else if (this.focusState < AudioManager.AUDIOFOCUS_NONE && focusChange > AudioManager.AUDIOFOCUS_NONE) {            //GAIN
            switch (this.state) {
                case CALL_EARPIECE:
                case CALL_SPEAKER:
                case CALL_UNKNOWN:
                    // For a call state, focus is reclaimed and the mode reset to normal, then
                    // FocusGainTask runs 20 ms later on the main thread.
                    this.state = CallAudioState.CALL_UNKNOWN;
                    claimAudioFocus();
                    this.audioManager.setMode(AudioManager.MODE_NORMAL);
                    this.mainHandler.postDelayed(new FocusGainTask(this), 20L);
                    break;
                case IDLE:
                    setIdle();
                    break;
                case RINGING:
                    // Cleared to IDLE first, because setRinging does nothing when the state is
                    // already RINGING.
                    this.state = CallAudioState.IDLE;
                    setRinging();
                    break;
                default:
                    setIdle();
                    break;
            }
        }

        // Stored last, so the next change is compared against it; for example, a loss of -1
        // followed by a gain of 1 takes the gain branch.
        this.focusState = focusChange;
    }

    //-------------------- receiving Intents indicating bluetooth state changes - overrides BroadcastReceiver

    @SuppressLint("InlinedApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        // With Bluetooth unsupported, every action but a wired headset plug is ignored.
        if (this.bluetoothSupported || Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {

            String action = intent.getAction();
            AppLog.debug(TAG, "onReceive - Bluetooth SCO state changed: " + action);
            // The extra is read for every action but used only by the two ACL branches.
            BluetoothDevice btDev = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // A connected audio device makes the speaker unavailable; with focus held it
                // forces the Bluetooth mic after a delay of 1000 and moves a speaker request back
                // to the earpiece state.
                if (AudioUtils.isAudioDevice(btDev)) {

                    AppLog.debug(TAG, "onReceive - Bluetooth audio device connected");

                    this.bluetoothDevice = btDev;
                    this.bluetoothConnected = true;
                    notifySpeakerphoneAvailable(false);

                    if (this.hasFocus) {
                        forceMicBluetooth(1000);
                        if (this.speakerRequested) {
                            // if we think the speaker is active, mark it as inactive
                            this.state = CallAudioState.CALL_EARPIECE;
                            this.speakerRequested = false;
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (AudioUtils.isAudioDevice(btDev)) {

                    AppLog.debug(TAG, "onReceive - Bluetooth audio device disconnected");
                    this.bluetoothDevice = null;
                    // SCO is stopped only when it was recorded as on.
                    if (this.scoOn) {
                        this.scoOn = false;
                        this.audioManager.stopBluetoothSco();
                    }
                    this.bluetoothConnected = false;
                    // The speaker is reported available again only when no wired headset is
                    // plugged in.
                    if (!this.audioManager.isWiredHeadsetOn()) {
                        notifySpeakerphoneAvailable(true);
                    }
                }
            } else {
                if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action) || AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
                    // When the extras are missing, the state counts as disconnected and the
                    // previous state as error, so the two still differ and the update is
                    // processed.
                    int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                    final int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);

                    if (scoState != previousState) {
                        synchronized (this) {
                            if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                                AppLog.debug(TAG, "onReceive - bluetooth audio enabled");

                                // setBluetoothScoOn(true) is called only when AudioManager already
                                // reports SCO on; scoOn becomes true either way.
                                if (this.audioManager.isBluetoothScoOn()) {
                                    this.audioManager.setBluetoothScoOn(true);
                                } else {
                                    AppLog.warn(TAG, "onReceive - bt sco is off");
                                }

                                this.scoOn = true;
                            } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                                AppLog.debug(TAG, "onReceive - bluetooth audio disabled");

                                // SCO is switched off when SCO or A2DP is reported on, and scoOn
                                // is cleared either way.
                                if (this.audioManager.isBluetoothScoOn() || this.audioManager.isBluetoothA2dpOn()) {
                                    this.audioManager.setBluetoothScoOn(false);
                                }
                                this.scoOn = false;
                            }
                        }
                    }
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // A plug change matters only without Bluetooth, since a Bluetooth connection
                    // has already marked the speaker unavailable.
                    if (!this.bluetoothConnected) {
                        if (this.audioManager.isWiredHeadsetOn()) {
                            notifySpeakerphoneAvailable(false);
                        } else {
                            notifySpeakerphoneAvailable(true);
                        }
                    }
                }
            }
        }
    }

}

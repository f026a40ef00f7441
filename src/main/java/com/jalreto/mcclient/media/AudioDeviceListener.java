/*
 * Callback telling a listener whether a speakerphone is available, passed as a boolean.
 */
package com.jalreto.mcclient.media;

public interface AudioDeviceListener {

	void onSpeakerphoneAvailable(boolean available);
}

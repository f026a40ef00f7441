/*
 * Routes that AudioUtils.setAudioRoute takes; DEFAULT is the only one declared.
 */
package com.jalreto.mcclient.media;

public enum AudioRoute {
	DEFAULT
}

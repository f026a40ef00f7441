/*
 * Made by every RtpSession as its stats object; it declares no fields.
 */
package com.jalreto.mcclient.media;

public class RtpStats {

	public RtpStats() {

	}
}

/*
 * Marker interface without methods; RtpSocket implements it.
 */
package com.jalreto.io.net.rtp.transport;

public interface RtpTransport {

}

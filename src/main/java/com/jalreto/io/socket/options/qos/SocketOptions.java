/*
 * Lets transport code set the IP traffic class of its socket.
 */
package com.jalreto.io.socket.options.qos;

import java.net.SocketException;

public interface SocketOptions {

	void setTrafficClass(int trafficClass) throws SocketException;
}

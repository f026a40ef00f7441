package com.jalreto.io.socket.options.qos;

public interface SocketOptions {

	void setTrafficClass(int trafficClass);
}

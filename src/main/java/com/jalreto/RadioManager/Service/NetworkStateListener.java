/*
 * Callback interface with one method per kind of network event: a new access point, a lost
 * connection, a type change, roaming, Wi-Fi state, and a reply to an explicit state request.
 */
package com.jalreto.RadioManager.Service;

/**
 * Receives the network changes that NetworkManagerReceiver sees.
 */
public interface NetworkStateListener {

	void onAccessPointChanged(String ssid);

	void onConnectionLost(int type);

	void onNetworkChanged(int type, int subtype);

	void onNetworkStateRequested(int rssi, String ssid, int type, int subtype);

	void onRoamingChanged(boolean roaming);

	void onWifiStateChanged(int rssi, String ssid, int type, int subtype);
}

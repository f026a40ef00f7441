/*
 * Two boolean queries: whether connected and whether registered.
 */
package com.jalreto.mcclient.service;

public interface StateChecker {
	boolean isConnected();
	boolean isRegistered();
}

/*
 * Reads user, password and domain from AppConfig once, at construction, so changed settings take
 * effect only in a new account. Each account owns one Registrar tied to the SipManager that built
 * it. Two volatile flags record a call being set up and whether the account was given up; release
 * cannot be undone.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.AppConfig;

/**
 * The SIP account of the settings: user, password and domain, and the registrar that keeps it
 * registered.
 */
public final class SipAccount {

	final String user;

	final String password;

	final String domain;

	private final Registrar registrar;

	private volatile boolean tryingToEstablish;

	private volatile boolean released;

	/** The account of the current settings; the domain falls back to the registrar host. */
	public SipAccount(SipManager manager) {
		user = AppConfig.getUsername();
		password = AppConfig.getPassword();
		// With an empty domain setting and registrar host h, the domain becomes h, so getAccountId
		// gives sip:user@h.
		domain = AppConfig.getDomain().length() > 0 ? AppConfig.getDomain() : AppConfig.getRegistrar();
		registrar = new Registrar(manager, this);
	}

	/** "sip:user@domain", or "" without a user. */
	public String getAccountId() {
		return user.length() == 0 ? "" : "sip:" + user + "@" + domain;
	}

	public Registrar getRegistrar() {
		return registrar;
	}

	/** Set while a call is being set up over this account. */
	public void setTryingToEstablish(boolean trying) {
		tryingToEstablish = trying;
	}

	public boolean isTryingToEstablish() {
		return tryingToEstablish;
	}

	/** Gives the account up: its registration is no longer refreshed. */
	public void release() {
		released = true;
		// Cancels a pending refresh; register also checks released, so a timer that is already
		// firing sends nothing.
		registrar.cancelRefresh();
	}

	public boolean isReleased() {
		return released;
	}
}

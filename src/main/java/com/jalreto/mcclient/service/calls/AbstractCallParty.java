/*
 * Declares only abstract getters, so every value comes from a concrete subclass. The three
 * diversion getters pair with hasDiversion. isHold and isOnHold are separate flags for holding and
 * being held.
 */
package com.jalreto.mcclient.service.calls;

/**
 * A party of a call as the PBX tells of it: its call, name and role, whether it rings, is held or
 * holds, and where the call was diverted from.
 */
public abstract class AbstractCallParty {

	public abstract String getCallId();

	public abstract String getDiversionName();

	public abstract String getDiversionNumber();

	public abstract String getDiversionReason();

	public abstract String getName();

	public abstract String getUuid();

	public abstract boolean hasDiversion();

	public abstract boolean isCaller();

	public abstract boolean isHold();

	public abstract boolean isInRinging();

	public abstract boolean isOnHold();
}

/*
 * Declares abstract getters only, returning raw List types, so every caller must cast the elements
 * it reads; all values come from a concrete subclass.
 */
package com.jalreto.mcclient.service.calls;

import java.util.List;

/**
 * The calls of a line as the PBX tells of them: the active and the parked parties
 * (AbstractCallParty), a status text and the alerts.
 */
public abstract class AbstractCallState {

	public abstract List getActiveCalls();

	public abstract List getAlerts();

	public abstract List getParkedCalls();

	public abstract String getStatus();
}

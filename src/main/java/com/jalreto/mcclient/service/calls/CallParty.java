/*
 * Builds one call party from a DOM Caller or Callee element and exposes its fields read-only
 * through the AbstractCallParty getters. The constructor sets caller from the element name and
 * passes the element to parseChildren. parseChildren fills the string fields from child text and
 * sets the boolean flags from the mere presence of child elements. CallState creates one instance
 * for each non-text child of its Active and Parked lists. All state is set during construction,
 * and string fields start as "", so a missing child leaves them empty.
 */
package com.jalreto.mcclient.service.calls;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.util.CommonUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CallParty extends AbstractCallParty {

	private String uuid = "";

	private String callId = "";

	private String name = "";

	private boolean caller;
	
	private boolean inRinging = false;
	
	private boolean hold = false;

	private boolean onHold = false;

	private String diversionNumber = "";

	private String diversionName = "";

	private String diversionReason = "";

	/**
	 * Any other element name skips parsing entirely, leaving caller false and every field at its
	 * default.
	 */
	CallParty(Node n) {
		if ("Caller".equals(n.getNodeName())) {
			caller = true;
			parseChildren(n);
		} else if ("Callee".equals(n.getNodeName())) {
			caller = false;
			parseChildren(n);
		}
	}

	private void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Scans only direct children. When a tag repeats, the last one wins, and unknown tags are
	 * ignored.
	 */
	private void parseChildren(Node node) {
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if ("CallId".equals(nl.item(i).getNodeName())) {
				// An empty element reads as empty text.
				callId = nl.item(i).getTextContent();
			} else if ("Name".equals(nl.item(i).getNodeName())) {
				name = nl.item(i).getTextContent();
			} else if ("In-Ringing".equals(nl.item(i).getNodeName())) {
				// In-Ringing and On-Hold are flags set by presence alone; their text is never
				// read.
				inRinging = true;
			} else if ("UUID".equals(nl.item(i).getNodeName())) {
				uuid = nl.item(i).getTextContent();
			} else if ("On-Hold".equals(nl.item(i).getNodeName())) {
				onHold = true;
			} else if ("Diversion".equals(nl.item(i).getNodeName())) {
				// Diversion holds its own Name, Number and Reason, separate from the party's Name.
				NodeList dd = nl.item(i).getChildNodes();
				for (int x = 0; x < dd.getLength(); x++) {
					if ("Name".equals(dd.item(x).getNodeName())) {
						diversionName = dd.item(x).getTextContent();
					} else if ("Number".equals(dd.item(x).getNodeName())) {
						diversionNumber = dd.item(x).getTextContent();
					} else if ("Reason".equals(dd.item(x).getNodeName())) {
						diversionReason = dd.item(x).getTextContent();
					}
				}
			} else if ("Status".equals(nl.item(i).getNodeName())) {
				AppLog.debug("Caller","getNodeValue: " + nl.item(i).getTextContent());
				// hold comes from the Status text compared case-insensitively, so "hold" or "HOLD"
				// also count; it is independent of onHold.
				if ("Hold".equalsIgnoreCase(nl.item(i).getTextContent())) {
					hold = true;
				}
			}
		}
	}

	@Override
	public final String getUuid() {
		return uuid;
	}

	@Override
	public final String getCallId() {
		return callId;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final boolean isCaller() {
		return caller;
	}

	@Override
	public final boolean isInRinging() {
		return inRinging;
	}

	@Override
	public final boolean equals(Object obj) {
		// Compares callId, name, caller and the three flags. uuid and the diversion fields play no
		// part, so two parties that differ only there are equal.
		boolean rv = true;
		if (obj instanceof CallParty) {
			CallParty cp = (CallParty) obj;
			if (!callId.equals(cp.callId))
				rv = false;
			if (!name.equals(cp.name))
				rv = false;
			if (caller != cp.caller)
				rv = false;
			if (inRinging != cp.isInRinging())
				rv = false;
			if (hold != cp.isHold())
				rv = false;
			if (onHold != cp.isOnHold())
				rv = false;
		} else {
			rv = false;
		}
		return rv;
	}

	@Override
	public final boolean isHold() {
		return hold;
	}

	@Override
	public final boolean isOnHold() {
		return onHold;
	}

	@Override
	public final boolean hasDiversion() {
		// Depends on the diversion number alone, not on the name or reason.
		return CommonUtils.isNotEmpty(diversionNumber);
	}

	@Override
	public final String getDiversionName() {
		return diversionName;
	}

	@Override
	public final String getDiversionNumber() {
		return diversionNumber;
	}

	@Override
	public final String getDiversionReason() {
		return diversionReason;
	}

}

/*
 * Parses a call-signalling XML snapshot into lists of active and parked call parties, a status
 * string and alerts. The constructor turns off external entities, external DTD loading and
 * XInclude, parses the string, then passes a root SignalingState element to parseSignalingState. A
 * parse failure is logged rather than thrown, so a bad string yields an empty state instead of an
 * exception. Fields are filled only during construction, and equals compares snapshots field by
 * field.
 */
package com.jalreto.mcclient.service.calls;

import com.jalreto.mcclient.service.AppLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CallState extends AbstractCallState {

	public static final String HOLD = "Hold";

	private static final String SIGNALING_STATE = "SignalingState";

	private ArrayList activeCalls = new ArrayList(5);

	private ArrayList parkedCalls = new ArrayList(5);

	private String status = "";

	private ArrayList alerts = new ArrayList(5);

	public CallState(String xml) {
		Document d = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Each feature goes through setFeature, so a parser that lacks one still gets the rest
			// instead of aborting the whole setup.
			setFeature(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeature(dbf, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Every external entity resolves to an empty input, so any reference to an outside
			// file or DTD reads as nothing.
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			d = db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			AppLog.logException(e);
		}
		// Only a top-level SignalingState element is parsed; any other root, or a document that
		// did not parse, leaves all lists empty and status "".
		NodeList nl = d == null ? null : d.getChildNodes();
		for (int i = 0; nl != null && i < nl.getLength(); i++) {
			if (SIGNALING_STATE.equals(nl.item(i).getNodeName())) {
				parseSignalingState(nl.item(i));
			}
		}
	}

	private static void setFeature(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			dbf.setFeature(feature, value);
		} catch (Exception e) {
			AppLog.debug("CallState", "Parser feature not supported: " + feature);
		}
	}

	/**
	 * Only direct children count. A repeated Status overwrites the earlier one, while Active,
	 * Parked and Alert entries accumulate, so two Active elements merge into one list.
	 */
	private void parseSignalingState(Node node) {
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if ("Active".equals(nl.item(i).getNodeName())) {
				NodeList nl2 = nl.item(i).getChildNodes();
				for (int j = 0; j < nl2.getLength(); j++) {
					// Whitespace between tags comes back as text nodes and is skipped. Any other
					// child, such as a comment, still becomes a CallParty with default fields.
					if (nl2.item(j).getNodeType() != Node.TEXT_NODE)
						activeCalls.add(new CallParty(nl2.item(j)));
				}
			} else if ("Parked".equals(nl.item(i).getNodeName())) {
				NodeList nl2 = nl.item(i).getChildNodes();
				for (int j = 0; j < nl2.getLength(); j++) {
					if (nl2.item(j).getNodeType() != Node.TEXT_NODE)
						parkedCalls.add(new CallParty(nl2.item(j)));
				}
			} else if ("Status".equals(nl.item(i).getNodeName())) {
				status = nl.item(i).getTextContent();
			} else if ("Alert".equals(nl.item(i).getNodeName())) {
				alerts.add(new Alert(nl.item(i)));
			}
		}
	}

	@Override
	public final List getActiveCalls() {
		return activeCalls;
	}

	@Override
	public final List getParkedCalls() {
		return parkedCalls;
	}

	@Override
	public final String getStatus() {
		return status;
	}

	@Override
	public final List getAlerts() {
		return alerts;
	}
	
	@Override
	public final boolean equals(Object obj) {
		boolean rv = false;
		// ArrayList.equals is order-sensitive and uses CallParty.equals per element, so the same
		// parties in a different order compare unequal.
		if (obj instanceof CallState) {
			CallState cs = (CallState) obj;
			rv = true;
			if (!activeCalls.equals(cs.activeCalls))
				rv = false;
			if (!parkedCalls.equals(cs.parkedCalls))
				rv = false;
			if (!status.equals(cs.status))
				rv = false;
			if (!alerts.equals(cs.alerts))
				rv = false;
		}
		return rv;
	}

	
}

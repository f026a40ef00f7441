/*
 * Keeps the trimmed text content of one DOM node. Equality and hash code rest on that text alone,
 * so two alerts with the same words collapse in sets and maps.
 */
package com.jalreto.mcclient.service.calls;

import org.w3c.dom.Node;

/**
 * An Alert element of a SignalingState document: its text.
 */
public class Alert {

	private final String text;

	public Alert(Node node) {
		text = node.getTextContent().trim();
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Alert && text.equals(((Alert) obj).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}

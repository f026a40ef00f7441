/*
 * One row of the About list: a title string resource and its text, both public fields.
 */
package com.jalreto.mcclient.gui.settings;

public class AboutItem {

	public String summary;

	public int titleId;

	/** A titleId of 0 shows the summary alone. */
	public AboutItem(int titleId, String summary) {
		this.titleId = titleId;
		this.summary = summary;
	}
}

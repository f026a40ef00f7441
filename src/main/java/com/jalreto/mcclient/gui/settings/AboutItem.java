package com.jalreto.mcclient.gui.settings;

public class AboutItem {

	public String summary;

	public int titleId;
}

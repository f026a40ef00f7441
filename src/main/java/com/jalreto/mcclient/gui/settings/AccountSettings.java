/*
 * An editable settings screen built from the sip_setting_preference XML.
 */
package com.jalreto.mcclient.gui.settings;

import com.aastra.aastramc.gui.R;

/**
 * The account at the PBX and the servers of the client.
 */
public class AccountSettings extends BaseEditableSettingsActivity {

	public AccountSettings() {
		super(R.xml.sip_setting_preference);
	}
}

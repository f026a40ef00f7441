/*
 * An editable settings screen built from the setting_fmc_numbers XML; all behaviour is inherited.
 */
package com.jalreto.mcclient.gui.settings;

import com.aastra.aastramc.gui.R;

/**
 * The enterprise numbers (call-through, ECN, voice mail, ...) and the dial modes.
 */
public class EnterpriseNumbersSettings extends BaseEditableSettingsActivity {

	public EnterpriseNumbersSettings() {
		super(R.xml.setting_fmc_numbers);
	}
}

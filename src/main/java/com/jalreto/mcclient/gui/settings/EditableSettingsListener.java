/*
 * Menu actions of an editable settings screen: Apply and Save.
 */
package com.jalreto.mcclient.gui.settings;

public interface EditableSettingsListener {

	void onApplyClicked();

	void onSaveClicked();
}

package com.jalreto.mcclient.gui.settings;

/**
 * Class to handle clicks on the Save or Apply button.
 */
final class EditableSettingsCallback implements EditableSettingsListener {

    final BaseEditableSettingsActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     *            value for activity
     */
    EditableSettingsCallback(final BaseEditableSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the "Save" button is clicked.
     */
    @Override
    public final void onSaveClicked() {
        // Save does no saving in this method; it only calls onKeyBack.
        activity.onKeyBack();
    }

    /**
     * Called when the "Apply" button is clicked.
     */
    @Override
    public final void onApplyClicked() {
        // The result can only raise settingsSaved: once it is true, a later failed apply leaves it
        // true.
        boolean currentResult = activity.saveSettings();
        if (!activity.settingsSaved) {
            activity.settingsSaved = currentResult;
        }

        activity.onKeyBack();

        // Listeners are notified only after navigating back.
        BaseEditableSettingsActivity.notifySettingsSaved();
    }
}

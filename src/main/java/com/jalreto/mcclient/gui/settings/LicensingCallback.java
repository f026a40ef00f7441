package com.jalreto.mcclient.gui.settings;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.gui.LicensingListener;
import com.jalreto.mcclient.service.AppLog;

/**
 * Handles the result of the activation process.
 * @see LicensingListener
 */
final class LicensingCallback implements LicensingListener {

    /** The licensing settings object. */
    final LicensingSettings settings;

    /**
     * Constructor.
     * @param settings - value for settings
     */
    LicensingCallback(final LicensingSettings settings) {
        this.settings = settings;
    }

    /**
     * @param actResult - result of activation as boolean
     */
    @Override
    public final void onResult(final boolean actResult) {
      // On a failed activation nothing is stored; only updatePreferences runs.
      AppLog.logInfo("LicensingSettings", "result" + actResult);
    	
        if (actResult) {
            settings.findPreference("license_key")
                    .setSummary(settings.licenseData.getLicenseKey());
            settings.findPreference("expire")
                    .setSummary(R.string.already_activated);
            // The key is saved only after both summaries are updated, and the activated flag is
            // set after that.
            settings.savePreference("license_key", settings.licenseData.getLicenseKey());
            settings.setActivated(Boolean.TRUE);
        }
        // Runs for both outcomes, so the screen is refreshed even when activation fails.
        settings.updatePreferences();
    }
}

/*
 * Shows a reminder once per roaming period. If the device is roaming and the reminder and auto
 * handover are both allowed, it opens RoamingReminderActivity and stores false under
 * ACTION_REMINDER_ROAMING_ON as a shown-once marker. Once roaming ends and the marker is false,
 * contacts are cleaned if ACTION_AUTO_HANDOVER_CHANGED is true, and both preferences are reset so
 * the next roaming period shows the reminder again.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.mcclient.gui.settings.RoamingReminderActivity;
import com.jalreto.mcclient.sip.RoamingStateManager;
import com.jalreto.util.CommonUtils;

/**
 * Manages display of roaming and auto-handover reminders and related settings
 */
public final class RoamingReminderHelper
{
    private RoamingReminderHelper()
    {
        // Do nothing
    }

    /**
     * These action strings also serve as the SharedPreferences keys read and written below.
     */
    public static final String ACTION_REMINDER_ROAMING_ON = "com.jalreto.mcclient.service.SipService.REMINDER_ROAMING_ON";
    public static final String ACTION_AUTO_HANDOVER_CHANGED = "com.jalreto.mcclient.service.SipService.AUTO_HANDOVER_CHANGED";

    public static void updateRoamingReminder(Context context)
    {
        CommonUtils.refreshSettings();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (RoamingStateManager.isRoaming())
        {
            if (       AppConfig.isRoamingReminderEnabled()
                    && AppConfig.isAutoHandoverAllowed()
            		&& sharedPreferences.getBoolean(ACTION_REMINDER_ROAMING_ON, true)
            )
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(ACTION_REMINDER_ROAMING_ON, false);
                // The marker is committed synchronously before the activity starts, so a second
                // call during the same roaming period sees false and does not show the reminder
                // again.
                editor.commit();

                final Intent reminderIntent = new Intent(context, RoamingReminderActivity.class);

                // NEW_TASK is required when an activity is started from a Context that is not an
                // Activity.
                reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(reminderIntent);
            }
        }
        else
        {
            // A true marker means no reminder was shown during roaming, so there is nothing to
            // clean or reset.
            if (!sharedPreferences.getBoolean(ACTION_REMINDER_ROAMING_ON, true))
            {
                if( sharedPreferences.getBoolean(ACTION_AUTO_HANDOVER_CHANGED, false) )
                	ContactDataCleaner.cleanContacts(context, true);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(ACTION_AUTO_HANDOVER_CHANGED, false);
                editor.putBoolean(ACTION_REMINDER_ROAMING_ON, true);
                editor.commit();
            }
        }
    }
}

package com.jalreto.mcclient.gui.settings;

public class RoamingReminderActivity {

}

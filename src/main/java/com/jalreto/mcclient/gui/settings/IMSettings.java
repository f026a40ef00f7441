package com.jalreto.mcclient.gui.settings;

import android.app.Activity;

public class IMSettings extends Activity {

}

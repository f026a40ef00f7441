package com.jalreto.mcclient.contacts;

import android.app.Activity;

public class DialtactsActivity extends Activity {

	public static boolean sendCodeOnBack;
}

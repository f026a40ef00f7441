/*
 * Holds twelve int constants for callers to read by name; the values run one apart in declaration
 * order, from 2131034112 at aastra_main_settings up to 2131034123 at widget_provider.
 */
package com.app.core.res;

/**
 * Each field is a compile-time constant, so javac copies its value into every class that names it.
 */
public final class SettingsIds {
	public static final int aastra_main_settings = 2131034112;
	public static final int amcplus_misc_settings = 2131034113;
	public static final int handover_settings = 2131034114;
	public static final int im_settings = 2131034115;
	public static final int lcr_settings = 2131034116;
	public static final int licensing_settings = 2131034117;
	public static final int misc_settings = 2131034118;
	public static final int network_settings = 2131034119;
	public static final int setting_fmc_numbers = 2131034120;
	public static final int settings_screen = 2131034121;
	public static final int sip_setting_preference = 2131034122;
	public static final int widget_provider = 2131034123;
}

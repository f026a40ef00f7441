/*
 * Every getter reads through three private helpers over the default SharedPreferences of the
 * context that CommonUtils holds, which MCApplication sets at process start. Text is trimmed,
 * numbers are parsed from text and fall back to their default when unset or unparsable, and flags
 * are read as stored booleans. Two reads leave that path: the SIM serial comes from a separate
 * preferences file, and the presence switch uses the context it is given.
 */
package com.jalreto.mcclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The client's settings, read from the default SharedPreferences on every call, so a value saved
 * by a settings screen applies at once. String getters never return null: an unset value is "".
 * Numbers are stored as text, as the settings screens edit them.
 */
public final class AppConfig {

	private AppConfig() {
	}

	/**
	 * The platform returns the same SharedPreferences instance for a file, so looking it up on
	 * every call does not reread the file.
	 */
	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(CommonUtils.getAppContext());
	}

	private static String getString(String key, String defaultValue) {
		// SharedPreferences.getString throws ClassCastException when the key was saved with a
		// non-string type.
		String value = getPreferences().getString(key, defaultValue);
		// Trimming applies to numbers too, so " 5060 " reads as "5060" here and parses in getInt.
		return value == null ? "" : value.trim();
	}

	private static int getInt(String key, int defaultValue) {
		try {
			// The default travels the same text path: with the key unset, "30000" is read back and
			// parsed to 30000. A stored "abc", "" or "9999999999", past the int range, throws
			// NumberFormatException and yields the default.
			return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean getBoolean(String key, boolean defaultValue) {
		// Flags must be stored as real booleans; one saved as text makes getBoolean throw
		// ClassCastException.
		return getPreferences().getBoolean(key, defaultValue);
	}

	/**
	 * Digits dialed after the pause of a call-through or ECN call: formatting characters are
	 * dropped and the rest is encoded, so '#' and '+' are safe inside a tel: URI.
	 */
	public static String formatDialSuffix(String number) {
		if (number == null) {
			return "";
		}
		// Example: "+12 (34)-5#" loses the spaces, brackets and dash to become "+12345#", and
		// Uri.encode then gives "%2B12345%23".
		return Uri.encode(number.replaceAll("[\\s\\-()/.]", ""));
	}

	/** The prefix of the area that is dialed without it while in a roaming area. */
	public static String getAreaPrefix() {
		return getString("area_prefix", "");
	}

	public static String getBlustarWebUrl() {
		return getString("blustar_web_url", "");
	}

	public static String getCallThroughNumber() {
		return getString("call_through_number", "");
	}

	public static String getCallbackHost() {
		return getString("callback_host", "");
	}

	/** How long the HTTPS call-back may take before the call-through fallback, in ms. */
	public static long getCallbackTimeout() {
		// Read as an int and widened to long; the default 30000 is 30 seconds.
		return getInt("callback_timeout", 30000);
	}

	public static String getCallbackPort() {
		// Ports stay text, unlike the numeric getters: a non-numeric value comes back as it is
		// instead of falling back to "443", and parsing is left to the caller.
		return getString("callback_port", "443");
	}

	/** Connect timeout of the HTTPS requests, in ms. */
	public static int getConnectTimeout() {
		return getInt("connect_timeout", 10000);
	}

	/** Samples per audio frame: 20 ms at 8 kHz. */
	public static int getDefaultFrame() {
		return getInt("default_frame", 160);
	}

	/** 0 call-through, 1 HTTPS call-back, 2 FDial. */
	public static int getDialMode() {
		// Any other stored number is returned unchanged; nothing here limits it to 0, 1 or 2.
		return getInt("dial_mode", 0);
	}

	public static String getDomain() {
		return getString("domain", "");
	}

	/** 1 lets the native dialer keep calls of the second identity. */
	public static int getDualIdentityMode() {
		return getInt("dual_identity_mode", 0);
	}

	public static String getEcnNumber() {
		return getString("ecn_number", "");
	}

	/** The PBX's enterprise numbers, separated by '-'. */
	public static String getEnterpriseNumbers() {
		return getString("enterprise_numbers", "");
	}

	/** The numbers that the native dialer keeps: the client routes none of them. */
	public static ArrayList<String> getExceptionNumbers() {
		// TextUtils.split gives no elements for empty text, so an unset value yields an empty
		// list; items are not trimmed, so "100, 200" gives "100" and " 200". A new mutable list is
		// made on every call.
		return new ArrayList<String>(Arrays.asList(TextUtils.split(getString("exception_numbers", ""), ",")));
	}

	/** True: only certificates that a public CA signed are trusted. */
	public static boolean getHttpClientSetting() {
		// With nothing stored, isSelfSignedCertFromController defaults to true, so this returns
		// false.
		return !isSelfSignedCertFromController();
	}

	/** URL of the licence server that activates licence keys. */
	public static String getLicenseServer() {
		return getString("license_server", "");
	}

	public static String getMaxGsmNumberLength() {
		return getString("max_gsm_number_length", "20");
	}

	public static String getMtcNumber() {
		return getString("mtc_number", "");
	}

	public static String getMtsDialPrefix() {
		return getString("mts_dial_prefix", "");
	}

	public static String getMtsDialPrefixSuffix() {
		return getString("mts_dial_prefix_suffix", "");
	}

	public static String getMtsDir() {
		return getString("mts_dir", "mts");
	}

	public static String getMtsHost() {
		return getString("mts_host", "");
	}

	public static String getMtsPort() {
		return getString("mts_port", "443");
	}

	/** 0 GSM, 1 Wi-Fi when registered over it. */
	public static int getNetworkMode() {
		return getInt("network_mode", 0);
	}

	public static String getNumberReplacement() {
		return getString("number_replacement", "");
	}

	public static String getPassword() {
		return getString("password", "");
	}

	public static String getPbxEcnNumber() {
		return getString("pbx_ecn_number", "");
	}

	/** The key of the provisioning: the server encrypts the files with it, the client decrypts them. */
	public static String getProvisioningKey() {
		return getString("provisioning_key", "");
	}

	/** The folder of the provisioning files on the server: https://host:port/folder. */
	public static String getProvisioningUrl() {
		return getString("provisioning_url", "");
	}

	public static String getPresenceDomain() {
		return getString("presence_domain", "");
	}

	/** The presence state that the user chose for the client (IM settings). */
	public static PresenceState getPresenceState() {
		// The stored number is mapped by PresenceState.fromIndex; index 0 is used when nothing is
		// stored or the text is not a number.
		return PresenceState.fromIndex(getInt("presence_state", 0));
	}

	public static String getRegistrar() {
		return getString("registrar", "");
	}

	/** Seconds that a registration asks to last. */
	public static int getRegisterExpires() {
		return getInt("register_expires", 3600);
	}

	public static String getRegistrarPort() {
		return getString("registrar_port", "5060");
	}

	/** The PBX number that a SIM switch by call dials: the PBX takes the calling number. */
	public static String getSimSwitchNumber() {
		return getString("sim_switch_number", "");
	}

	/** The SIM serial stored with the "sim" key of the ExtraSettings group. */
	public static String getStoredSimSerial() {
		// Reads the private ExtraSettings file rather than the default preferences, and unlike
		// getString it does not trim; a null still becomes "".
		String serial = CommonUtils.getAppContext().getSharedPreferences("ExtraSettings", Context.MODE_PRIVATE)
				.getString("sim", "");
		return serial == null ? "" : serial;
	}

	/** DiffServ code point of the RTP packets. */
	public static int getTrafficClass() {
		return getInt("traffic_class", 46);
	}

	/** The SIP call type that every routed number is dialed with; -1: none, the routing chooses. */
	public static int getSuggestedCallType() {
		return getInt("suggested_call_type", -1);
	}

	public static String getUsername() {
		return getString("username", "");
	}

	public static String getVoiceMailNumber() {
		return getString("voicemail_number", "");
	}

	public static boolean isAecEnabled() {
		return getBoolean("aec_enabled", false);
	}

	public static boolean isAutoHandoverAllowed() {
		// Defaults to true, as do the data-connection check, the roaming reminder and the
		// self-signed-certificate flag; the other flags default to false.
		return getBoolean("auto_handover", true);
	}

	public static boolean isControllerOlderThan19() {
		return getBoolean("old_controller", false);
	}

	public static boolean isDataConnectionCheckEnabled() {
		return getBoolean("data_connection_check", true);
	}

	/** True when the phone has a radio and a ready SIM card for GSM calls. */
	public static boolean isGsmAvailable(Context context) {
		// getSystemService can return null, which the first test turns into false instead of a
		// NullPointerException.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a radio and SIM_STATE_READY are needed: an absent SIM, or one waiting for its PIN
		// or PUK, gives false.
		return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
				&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isImEnabled() {
		return getBoolean("im_enabled", false);
	}

	/** Presence ids are made from numbers (number@presence domain) instead of IM ids. */
	public static boolean isNumberBasedPresence() {
		return getBoolean("number_based_presence", false);
	}

	public static boolean isPresenceEnabled(Context context) {
		// Reads the default preferences of the context passed in, not through getBoolean, so it
		// does not depend on the context CommonUtils holds.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("presence_enabled", false);
	}

	public static boolean isRoamingReminderEnabled() {
		return getBoolean("roaming_reminder", true);
	}

	public static boolean isSelfSignedCertFromController() {
		return getBoolean("self_signed_cert", true);
	}

	/** DTMF goes to the PBX in SIP INFO messages. */
	public static boolean isSipDtmfEnabled() {
		return getBoolean("sip_dtmf", false);
	}

	public static boolean isSrtpEnabled() {
		return getBoolean("srtp_enabled", false);
	}

	public static boolean useCallbackPassword() {
		return getBoolean("callback_password", false);
	}

	public static boolean usePasswordForSimChange() {
		return getBoolean("sim_change_password", false);
	}
}

package com.jalreto.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.SSLSocket;

/**
 * Helpers shared by every part of the client: logging, string checks, number clean-up and the
 * application context.
 */
public final class CommonUtils {

	private static final String STARTS = "The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts";
	private static final String GSM = "GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming";
	private static final String HTTPS = "HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient";
	private static final String CONTACTS = "Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts";
	private static final String HISTORY = "Call history: the history tab, filters, delete all, missed calls, recording calls, calling back";
	private static final String SETTINGS = "Settings screens: about, exception numbers, IM presence, factory reset, licensing, editable settings, web portal";

	private static Context appContext;

	private static final NumberFormatter numberFormatter = new NumberFormatter();

	private static final Logger logger = new Logger();

	private CommonUtils() {
	}

	/**
	 * Keeps the application context; the application calls it first thing at start.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Context getContext() {
		return appContext;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static NumberFormatter getNumberFormatter() {
		return numberFormatter;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** Like isEmpty, but a text of blanks counts as empty too. */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean hasMultipleElements(List<String> list) {
		return list != null && list.size() > 1;
	}

	/**
	 * Drops the formatting characters of a dialed number (blanks, '-', '(', ')', '.', '/'). Digits,
	 * '+', '*', '#', ',' and letters stay. Null gives "".
	 */
	public static String normalizeNumber(String number) {
		if (number == null) {
			return "";
		}
		return number.replaceAll("[\\s\\-()./]", "");
	}

	/** Cancels and purges the timer; null is ignored. */
	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public static void log(String tag, String message, LogLevel level) {
		switch (level) {
		case ERROR:
			AppLog.error(tag, message);
			break;
		case WARNING:
			AppLog.warn(tag, message);
			break;
		default:
			AppLog.debug(tag, message);
			break;
		}
	}

	public static void log(String tag, Throwable e) {
		logException(tag, e);
	}

	public static void log(String tag, String message, Throwable e) {
		logException(tag, message, e);
	}

	public static void logError(String tag, Throwable e) {
		logException(tag, e);
	}

	public static void logError(String tag, String message, Throwable e) {
		logException(tag, message, e);
	}

	public static void logException(String tag, Throwable e) {
		logException(tag, "Exception", e);
	}

	public static void logException(String tag, String message, Throwable e) {
		AppLog.error(tag, message + ": " + e);
		AppLog.logException(e);
	}

	public static void logExceptionWithMessage(String tag, String message, Throwable e) {
		logException(tag, message, e);
	}

	public static boolean isAvcOneBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isBusinessVpbxBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isDigitalPhoneBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isForumFmcBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isMaxiMobileBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isMcPhoneBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isMobileClientBrand() {
		throw new UnsupportedOperationException(SETTINGS);
	}

	public static boolean isFullVersion() {
		throw new UnsupportedOperationException(STARTS);
	}

	public static boolean isActivationEnabled() {
		throw new UnsupportedOperationException(STARTS);
	}

	public static void recover() {
		throw new UnsupportedOperationException(STARTS);
	}

	public static void showAlert(MCClient client, String message, Handler handler) {
		throw new UnsupportedOperationException(STARTS);
	}

	public static void showAlert(String message) {
		throw new UnsupportedOperationException(STARTS);
	}

	public static void showMessage(Context context, String message, Object listener) {
		throw new UnsupportedOperationException(STARTS);
	}

	public static TelephonyManager getTelephonyManager() {
		throw new UnsupportedOperationException(GSM);
	}

	public static boolean isHtcSenseDevice(Context context) {
		throw new UnsupportedOperationException(GSM);
	}

	public static void hangUp(SipService service) {
		throw new UnsupportedOperationException(GSM);
	}

	public static void endGsmCall(SipService service) {
		throw new UnsupportedOperationException(GSM);
	}

	public static boolean isFeatureEnabled(String feature) {
		throw new UnsupportedOperationException(GSM);
	}

	public static void refreshSettings() {
		throw new UnsupportedOperationException(GSM);
	}

	/**
	 * True on a model (Build.MODEL) whose ringer vibrates whatever its "vibrate when ringing"
	 * setting says.
	 */
	public static boolean isVibrateWhenRingingForced() {
		return isListed(R.array.vibrate_when_ringing_models, Build.MODEL);
	}

	/**
	 * The microphone gain table: a model's or product variant's (Build.PRODUCT) place in the lists
	 * of res/values/arrays_media.xml chooses it.
	 */
	public static boolean isLowGainModel() {
		return isListed(R.array.low_gain_models, Build.MODEL);
	}

	public static boolean isLowGainVariant() {
		return isListed(R.array.low_gain_variants, Build.PRODUCT);
	}

	public static boolean usesHighGainTable() {
		return isListed(R.array.high_gain_models, Build.MODEL);
	}

	public static boolean usesWideGainTable() {
		return isListed(R.array.wide_gain_models, Build.MODEL);
	}

	private static boolean isListed(int listId, String name) {
		return Arrays.asList(appContext.getResources().getStringArray(listId)).contains(name);
	}

	public static void configureSocket(SSLSocket socket) {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static void handleOtaResult(Context context) {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static void initSimSettings() {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static boolean isBrandedBuild() {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static boolean isDataConnectionAvailable() {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static boolean isFallbackActive() {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static void onDataConnectionMissing() {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static void prepare() {
		throw new UnsupportedOperationException(HTTPS);
	}

	public static boolean containsDomain(String address) {
		throw new UnsupportedOperationException(CONTACTS);
	}

	public static String getContactName(String number) {
		throw new UnsupportedOperationException(CONTACTS);
	}

	public static boolean isNumberBasedPresence() {
		throw new UnsupportedOperationException(CONTACTS);
	}

	public static boolean usesNumberBasedPresence() {
		throw new UnsupportedOperationException(CONTACTS);
	}

	public static boolean useTransparentBackground() {
		throw new UnsupportedOperationException(HISTORY);
	}
}

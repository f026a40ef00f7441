/*
 * Static helpers used across the client: logging wrappers that all end in AppLog, string and
 * number checks, device checks against resource lists, provisioned data files, alert dialogs and
 * hooks into SipService. The application context is kept by init, and most methods here call on
 * it, so init must run before them. State lives in static fields: that context, the fallback flag
 * set by prepare, and one alert dialog reused for every message.
 */
package com.jalreto.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.VersionInfo;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.FmcAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.SSLSocket;

/**
 * Helpers shared by every part of the client: logging, string checks, number clean-up and the
 * application context.
 */
public final class CommonUtils {

	/**
	 * Fixed at build time; isActivationEnabled and isFullVersion only return these two flags.
	 */
	private static final boolean ACTIVATION_ENABLED = true;

	private static final boolean FULL_VERSION = false;

	/**
	 * Delay between recover() and the alarm that starts SipService again.
	 */
	private static final long RESTART_DELAY_MS = 3000;

	private static final String HTC_SENSE_FEATURE = "com.htc.software.Sense";

	/**
	 * Null until init runs; methods that call on it throw NullPointerException if used earlier.
	 */
	private static Context appContext;

	/**
	 * Written only by prepare and read by isFallbackActive; false until prepare first runs.
	 */
	private static boolean fallbackActive;

	/**
	 * One dialog for the whole process, created on first use and moved to a new context on later
	 * calls.
	 */
	private static FmcAlertDialog alertDialog;

	private static final NumberFormatter numberFormatter = new NumberFormatter();

	private static final Logger logger = new Logger();

	private CommonUtils() {
	}

	/**
	 * Keeps the application context; the application calls it first thing at start.
	 */
	public static void init(Context context) {
		// The application context outlives every activity, so holding it in a static field keeps
		// no activity alive.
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
		// Only null and "" count; a text of blanks is not empty here.
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** Like isEmpty, but a text of blanks counts as empty too. */
	public static boolean isNullOrEmpty(String text) {
		// Example: "  " trims to "" and gives true.
		return text == null || text.trim().length() == 0;
	}

	public static boolean hasMultipleElements(List<String> list) {
		// Null and single-element lists both give false.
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
		// Example: "(030) 12-34" becomes "0301234"; \s also removes tabs and line breaks.
		return number.replaceAll("[\\s\\-()./]", "");
	}

	/** Cancels and purges the timer; null is ignored. */
	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so callers need a new one; purge then
			// drops the cancelled tasks from its queue.
			timer.cancel();
			timer.purge();
		}
	}

	public static void log(String tag, String message, LogLevel level) {
		// Any other level is logged as debug; a null level throws NullPointerException in the
		// switch.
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
		// Every log overload above ends here: the exception's toString goes on the error line,
		// then AppLog.logException gets the exception itself.
		AppLog.error(tag, message + ": " + e);
		AppLog.logException(e);
	}

	public static void logExceptionWithMessage(String tag, String message, Throwable e) {
		logException(tag, message, e);
	}

	/** True when this build is the product that the banner names before its " #" and version. */
	private static boolean isBrand(String banner) {
		// The " #" keeps one name from matching as a prefix of another: a product name "Foo"
		// matches a banner "Foo #..." but not "FooBar #...".
		return banner.startsWith(MCClient.productName + " #");
	}

	public static boolean isAvcOneBrand() {
		return isBrand(VersionInfo.AVC_ONE_BANNER);
	}

	public static boolean isBusinessVpbxBrand() {
		return isBrand(VersionInfo.BUSINESS_VPBX_BANNER);
	}

	public static boolean isDigitalPhoneBrand() {
		return isBrand(VersionInfo.DIGITAL_PHONE_BANNER);
	}

	public static boolean isForumFmcBrand() {
		return isBrand(VersionInfo.FORUM_FMC_BANNER);
	}

	public static boolean isMaxiMobileBrand() {
		return isBrand(VersionInfo.MAXI_BANNER);
	}

	public static boolean isMcPhoneBrand() {
		return isBrand(VersionInfo.MC_PHONE_BANNER);
	}

	public static boolean isMobileClientBrand() {
		return isBrand(VersionInfo.MOBILE_CLIENT_BANNER);
	}

	/** A build with a full licence goes on without activation when its trial has expired. */
	public static boolean isFullVersion() {
		return FULL_VERSION;
	}

	/** This build asks for an activation of its licence. */
	public static boolean isActivationEnabled() {
		return ACTIVATION_ENABLED;
	}

	/**
	 * After a crash: flushes the log and has the SIP service started again in a few seconds.
	 */
	public static void recover() {
		// Flushed first, so the log lines written before the crash are kept.
		AppLog.flush();
		Context context = getAppContext();
		// The same request code and Intent yield the same PendingIntent on every call, so
		// AlarmManager replaces a pending restart instead of adding a second one.
		PendingIntent restart = PendingIntent.getService(context, 0, new Intent(context, SipService.class),
				PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
				System.currentTimeMillis() + RESTART_DELAY_MS, restart);
	}

	/**
	 * Shows the message through the handler's looper, in the alert dialog of the client. Without a
	 * client that is open, it shows over the application context.
	 */
	public static void showAlert(final MCClient client, final String message, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The client is checked when the Runnable runs, not when it is posted, so one that
				// finishes in between falls back to the application context, as a null client
				// does.
				showAlert(client != null && !client.isFinishing() ? client : getAppContext(), message);
			}
		});
	}

	/**
	 * Shows the message in the alert dialog of the client, from any thread. Messages that come
	 * while it is shown are added to it.
	 */
	public static void showAlert(String message) {
		// A null MCClient instance falls through to the application context in the method above.
		showAlert(MCClient.getInstance(), message, new Handler(Looper.getMainLooper()));
	}

	/**
	 * Synchronized because handlers on different loopers can reach this shared dialog.
	 */
	private static synchronized void showAlert(Context context, String message) {
		if (alertDialog == null) {
			alertDialog = new FmcAlertDialog(context);
		} else {
			// The existing dialog is moved to this context, so it shows over the latest caller's
			// context.
			alertDialog.setContext(context);
		}
		alertDialog.showMessage(message);
	}

	/**
	 * Shows the message in a dialog whose OK button goes to the listener, when it is a
	 * DialogInterface.OnClickListener.
	 */
	public static void showMessage(Context context, String message, Object listener) {
		// Any other listener object, or null, leaves the OK button without a callback; the button
		// still dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.dialog_ok,
				listener instanceof DialogInterface.OnClickListener ? (DialogInterface.OnClickListener) listener : null)
				.show();
	}

	public static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** HTC's Sense phones, whose dialer BackupDialerHandler watches instead of DialerHandler. */
	public static boolean isHtcSenseDevice(Context context) {
		return context.getPackageManager().hasSystemFeature(HTC_SENSE_FEATURE);
	}

	/** Hangs up the native call that was just dialed. */
	public static void hangUp(SipService service) {
		endGsmCall(service);
	}

	/** Ends the native GSM call. */
	public static void endGsmCall(SipService service) {
		// The boolean that TelecomManager.endCall returns is only logged, not passed back to the
		// caller.
		AppLog.info("CommonUtils", "end GSM call: "
				+ ((TelecomManager) service.getSystemService(Context.TELECOM_SERVICE)).endCall());
	}

	/** True when the provisioned feature list (file feature_c.txt) names the feature. */
	public static boolean isFeatureEnabled(String feature) {
		// The feature must equal a whole trimmed line: "abc" does not match a line "abcd". The
		// file is read again on every call.
		return readDataFile("feature_c.txt").contains(feature);
	}

	/** The lines of a provisioned file of the files directory; none when it is missing. */
	public static List<String> readDataFile(String fileName) {
		List<String> lines = new ArrayList<String>();
		try {
			// A missing file throws FileNotFoundException here, before anything is read, and the
			// empty list is returned without a log line.
			BufferedReader reader = new BufferedReader(new FileReader(new File(appContext.getFilesDir(), fileName)));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// Blank lines are skipped and the others stored trimmed.
					if (line.trim().length() > 0) {
						lines.add(line.trim());
					}
				}
			} finally {
				// Closed in finally so a failed readLine still releases the file; the lines read
				// until then are returned.
				reader.close();
			}
		} catch (FileNotFoundException e) {
			// not provisioned
		} catch (IOException e) {
			logException("CommonUtils", "cannot read " + fileName, e);
		}
		return lines;
	}

	/** Reads again the settings that the service keeps in its own fields. */
	public static void refreshSettings() {
		// SipService keeps its own copy of the callback timeout, so a change in AppConfig reaches
		// it only through this call.
		SipService.callbackTimeout = AppConfig.getCallbackTimeout();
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
		// Reads the resource array on every call; the match is exact and case-sensitive.
		return Arrays.asList(appContext.getResources().getStringArray(listId)).contains(name);
	}

	/**
	 * Offers every TLS version that the socket supports: older platforms enable TLS 1.1 and 1.2
	 * only when asked.
	 */
	public static void configureSocket(SSLSocket socket) {
		List<String> protocols = new ArrayList<String>();
		// Example: supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} gives enabled {TLSv1, TLSv1.1,
		// TLSv1.2}; anything not starting with "TLS" is left off.
		for (String protocol : socket.getSupportedProtocols()) {
			if (protocol.startsWith("TLS")) {
				protocols.add(protocol);
			}
		}
		socket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
	}

	/**
	 * The provisioning has been stored: the service takes the new settings and restarts its SIP
	 * engine with them.
	 */
	public static void handleOtaResult(Context context) {
		// Settings are copied into SipService before the message is sent, so its handler already
		// sees them.
		refreshSettings();
		SipService.getInstance().messageHandler.sendEmptyMessage(2);
	}

	/** Starts the SIM settings afresh: the stored SIM serials (group ExtraSettings) are removed. */
	public static void initSimSettings() {
		// clear() removes every key of that group, not only the SIM serials, and commit writes
		// synchronously.
		appContext.getSharedPreferences("ExtraSettings", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** The cloud product is a build branded for its provider. */
	public static boolean isBrandedBuild() {
		// Case-insensitive comparison against one fixed product name; with the literal first, a
		// null productName gives false.
		return "nfonMobile".equalsIgnoreCase(MCClient.productName);
	}

	public static boolean isDataConnectionAvailable() {
		NetworkInfo network = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives false, as does a network that is not in the connected state.
		return network != null && network.isConnected();
	}

	/** See prepare(). */
	public static boolean isFallbackActive() {
		return fallbackActive;
	}

	/** Without a data connection the registration is lost too. */
	public static void onDataConnectionMissing() {
		// SipService.getInstance() must return a service here, otherwise the call throws
		// NullPointerException.
		SipService.getInstance().onConnectionLost(-1);
	}

	/**
	 * Prepares the URLs of a controller request: the fallback for an old controller is active when
	 * a controller has already answered as one older than 1.9. The first such answer is then
	 * retried once (-5), a later one is a failure (-2).
	 */
	public static void prepare() {
		// The flag only changes when prepare runs, so isFallbackActive gives the result of the
		// latest call.
		fallbackActive = AppConfig.isControllerOlderThan19();
	}

	/** True when the address has a domain part: "user@domain". */
	public static boolean containsDomain(String address) {
		// matches() covers the whole string: "a@b" and "@b" give true, "user@" and "user" give
		// false.
		return address != null && address.matches(".*@.+");
	}

	/**
	 * The name of the phone's contact with this number (PhoneLookup), else that of the enterprise
	 * directory's last result; null when neither knows it.
	 */
	public static String getContactName(String number) {
		String name = null;
		Cursor cursor = appContext.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			// When several contacts share the number, only the first row's name is taken.
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		// A null or empty cursor leaves the name null, and the enterprise directory lookup
		// decides.
		return name != null ? name : ContactsHandler.getNameFromCorpNumber(number);
	}

	/** True when presence ids are made from numbers: number@presence domain. */
	public static boolean isNumberBasedPresence() {
		return AppConfig.isNumberBasedPresence();
	}

	/** Holo dialogs (Android 3 and later) draw their own background behind list rows. */
	public static boolean useTransparentBackground() {
		// HONEYCOMB is API level 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

/*
 * Keeps the client's activation state and key in app-private preferences, and activates a key by
 * asking the configured licence server over HTTP. getState and getLicenseKey read what activate
 * stores on success and what deactivate clears. The server request runs in a FutureTask on a new
 * thread, and activate waits for its result.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The licence of the client. A key is activated by the licence server of the settings; only its
 * answer activates the client. The state is kept in the "SharedPrefsMcClient" preferences.
 */
public final class LicenseManager {

	private static final String TAG = "LicenseManager";

	private static final String STATE_KEY = "com.jalreto.mcclient.activation_state";

	private static final String LICENSE_KEY = "com.jalreto.mcclient.license_key";

	private static LicenseManager instance;

	private LicenseManager() {
	}

	public static synchronized LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	private static SharedPreferences getPreferences() {
		// Every read and write in this class goes through this one file, and state and key are
		// always written together in one commit.
		return CommonUtils.getAppContext().getSharedPreferences("SharedPrefsMcClient", Context.MODE_PRIVATE);
	}

	/** 0 not activated, 1 activated. */
	public int getState() {
		return getPreferences().getInt(STATE_KEY, 0);
	}

	public String getLicenseKey() {
		// "" when no key has been activated, or after deactivate.
		return getPreferences().getString(LICENSE_KEY, "");
	}

	public void deactivate() {
		// Resets the state to 0 and removes the key in one commit, so getLicenseKey then answers
		// "".
		getPreferences().edit().putInt(STATE_KEY, 0).remove(LICENSE_KEY).commit();
	}

	/**
	 * Asks the licence server to activate the key: GET &lt;server&gt;?key=..&amp;user=.. The key
	 * is activated only when the server answers 200 with "activated". The request runs on a
	 * thread of its own, so that the dialog's button may call this.
	 */
	public boolean activate(final String key) throws Exception {
		String server = AppConfig.getLicenseServer();
		// An unset server or an empty key fails at once, with no request and no change to the
		// stored state.
		if (CommonUtils.isEmpty(server) || CommonUtils.isEmpty(key)) {
			return false;
		}
		// Uri.Builder encodes the values; a key K1 for user u adds key=K1 and user=u as query
		// parameters of the server address.
		final String url = Uri.parse(server).buildUpon().appendQueryParameter("key", key)
				.appendQueryParameter("user", AppConfig.getUsername()).build().toString();
		FutureTask<Boolean> request = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws IOException {
				return isActivatedBy(url);
			}
		});
		new Thread(request, TAG).start();
		// get blocks this caller until the request thread ends; an IOException from call reaches
		// the caller wrapped in an ExecutionException, and nothing is stored.
		if (!request.get()) {
			return false;
		}
		// Only a confirmed answer gets here, and state and key are written together.
		getPreferences().edit().putInt(STATE_KEY, 1).putString(LICENSE_KEY, key).commit();
		return true;
	}

	private static boolean isActivatedBy(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(AppConfig.getConnectTimeout());
		// The same configured value bounds both connecting and waiting for data.
		connection.setReadTimeout(AppConfig.getConnectTimeout());
		try {
			int status = connection.getResponseCode();
			String answer = "";
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				// Only the first read, at most 64 bytes, is used, and it is trimmed, so
				// "activated" followed by a line break still matches while "Activated" does not.
				byte[] buffer = new byte[64];
				int read = in.read(buffer);
				answer = read > 0 ? new String(buffer, 0, read, "UTF-8").trim() : "";
				in.close();
			}
			AppLog.info(TAG, "licence server answered " + status + " " + answer);
			// A 200 with any other body, or any other status, answers false.
			return status == HttpURLConnection.HTTP_OK && "activated".equals(answer);
		} finally {
			// Runs on every path, including a failed getResponseCode.
			connection.disconnect();
		}
	}
}

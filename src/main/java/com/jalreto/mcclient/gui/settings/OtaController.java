/*
 * Provisioning runs on a thread that start creates, and its results go back as Handler messages to
 * an OtaMessageHandler on the main looper. run first fetches config.txt and applies its settings,
 * then fetches the files of FILES in order, and the first failure stops it.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.service.FmcHttpClient;
import com.jalreto.mcclient.service.HttpResult;

/**
 * The provisioning (OTA) of the client. From the folder of the provisioning server it fetches,
 * encrypted with the provisioning key, the settings (config.txt, lines key=value), then the
 * feature list (feature_c.txt) and the least-cost routing table (lcr.dat), which are stored in the
 * files directory and on the SD card. The results go to its OtaMessageHandler.
 */
public class OtaController implements Runnable {

	private static final String[] FILES = { "feature_c.txt", "lcr.dat" };

	public Context context;

	public Object dialogListener;

	public OtaMessageListener messageListener;

	public Handler otaHandler;

	public OtaController(Context context) {
		this.context = context;
	}

	/** Downloads the provisioning of the client; the settings screen's provisioning entry calls it. */
	public void start() {
		// The handler is created before the thread starts, so run can always post to it.
		otaHandler = new OtaMessageHandler(this, context.getMainLooper());
		new Thread(this).start();
	}

	@Override
	public void run() {
		FmcHttpClient client = createClient("config.txt");
		if (!isReceived(client.send())) {
			return;
		}
		int applied = 0;
		// Entries are separated by "##"; for "a=1##b = x##junk", a is set to "1", b to "x", and
		// "junk" is skipped.
		for (String line : client.getContent().split("##")) {
			int separator = line.indexOf('=');
			// separator > 0 also skips entries that start with '=', since they have no key.
			if (separator > 0) {
				// "<package>_preferences" is the file behind the default preferences, so these
				// values land where PreferenceManager reads them.
				ContactDataCleaner.saveSetting(context, context.getPackageName() + "_preferences",
						line.substring(0, separator).trim(), line.substring(separator + 1).trim());
				applied++;
			}
		}
		// A reply with no key=value entry ends the run with message 3 before any file is fetched.
		if (applied == 0) {
			otaHandler.sendEmptyMessage(3);
			return;
		}
		for (String file : FILES) {
			client = createClient(file);
			client.setFileName(file);
			client.enableSdCardWrite();
			if (!isReceived(client.send())) {
				return;
			}
		}
		// Message 2, then message 0 with the done text, are sent only after every file has
		// arrived.
		otaHandler.sendEmptyMessage(2);
		otaHandler.obtainMessage(0, context.getString(R.string.ota_done)).sendToTarget();
	}

	private static FmcHttpClient createClient(String file) {
		// The user name is URI-encoded in the query; the provisioning URL and the file name are
		// used as given.
		return new FmcHttpClient(AppConfig.getProvisioningUrl() + "/" + file + "?user=" + Uri.encode(AppConfig.getUsername()),
				null, null, AppConfig.getProvisioningKey(), AppConfig.getHttpClientSetting());
	}

	/** A failed download is told through message 1. */
	private boolean isReceived(HttpResult response) {
		if (!response.isSuccess()) {
			// The failure text carries the response's status code.
			otaHandler.obtainMessage(1, context.getString(R.string.ota_failed, String.valueOf(response.getStatusCode())))
					.sendToTarget();
		}
		return response.isSuccess();
	}
}

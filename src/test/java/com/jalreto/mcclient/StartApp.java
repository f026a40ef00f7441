/*
 * Runs the whole client in one Robolectric test and prints each step. It starts the PBX, licence
 * and gateway servers on local ports and points the preferences at them. It then drives MCClient
 * through its two dialogs, starts SipService from the intent the client sent, waits for
 * registration and renders the activity the client started. Each step needs the one before: a
 * missing dialog or intent throws and ends the test. The finally block shuts down the activity,
 * the service, the SIP stack and the servers in every case.
 */
package com.jalreto.mcclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;

import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.stubs.contacts.ContactsProvider;
import com.jalreto.stubs.https.GatewayServer;
import com.jalreto.stubs.licence.LicenceServer;
import com.jalreto.stubs.pbx.PbxServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the client on this machine, as the README says: `mvn -q test -Dtest=StartApp`. It plays
 * the host's part: it starts the stand-ins on 127.0.0.1 with settings pointing at them, launches
 * MCClient as Android would, creates the service that it starts, answers the EULA and the
 * activation as a user, prints what the client did and renders the main screen to
 * target/screen.png. The normal test run leaves it out.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Runs every task due on the main looper, which is where clicks, started components and posted
	 * callbacks take effect. Each step calls it before reading the next result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PbxServer pbx = new PbxServer();
		LicenceServer licenceServer = new LicenceServer();
		GatewayServer gateway = new GatewayServer();
		// The gateway accepts user "1001" with password "secret", the same pair written into the
		// preferences below.
		gateway.users.put("1001", "secret");
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		// Registering the provider under the contacts authority lets the app's contacts queries
		// reach it.
		Robolectric.buildContentProvider(ContactsProvider.class).create(contacts);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registrar", "127.0.0.1")
				.putString("registrar_port", String.valueOf(pbx.getPort())).putString("username", "1001")
				.putString("password", "secret").putString("domain", "pbx.local")
				.putString("license_server", licenceServer.getUrl()).putString("callback_host", "127.0.0.1")
				.putString("callback_port", String.valueOf(gateway.getPort()))
				.putString("provisioning_url", "https://127.0.0.1:" + gateway.getPort() + "/provisioning").commit();
		ServiceController<SipService> service = null;
		ActivityController<MCClient> client = Robolectric.buildActivity(MCClient.class).setup();
		try {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("EULA shown: " + (dialog != null && dialog.isShowing()));
			// If no dialog was shown, dialog is null here and the click throws.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Activation asked: " + shadowOf(dialog).getMessage());
			// The activation prompt is answered with its negative button; only its message is
			// printed.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();

			Intent started = shadowOf(app).getNextStartedService();
			System.out.println("Service started: " + started.getComponent().getShortClassName());
			// Robolectric does not run a started service by itself. The service is therefore built
			// from the recorded intent, created and given one start command with flags 0 and start
			// id 1.
			service = Robolectric.buildService(SipService.class, started).create().startCommand(0, 1);
			// Polls up to 100 times at 50 ms, about 5 seconds, and idles the looper each time so
			// callbacks can run. A timeout shows only in the printed line.
			for (int i = 0; i < 100 && !SipService.isRegistered(); i++) {
				Thread.sleep(50);
				idle();
			}
			System.out.println("Registered at the PBX stand-in: " + SipService.isRegistered());

			// The intent the client started for its main screen, which is then launched with
			// setup.
			Intent main = shadowOf(client.get()).getNextStartedActivity();
			ActivityController<DialtactsActivity> screen = Robolectric.buildActivity(DialtactsActivity.class, main)
					.setup();
			idle();
			System.out.println("Main screen: " + screen.get().getSupportActionBar().getTabCount() + " tabs");
			View decor = screen.get().getWindow().getDecorView();
			// The bitmap takes the decor view's size after setup and idle, so it matches the
			// laid-out screen.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Main screen rendered to target/screen.png");
			screen.destroy();
		} finally {
			client.destroy();
			if (service != null) {
				service.destroy();
			}
			// Terminating the shared SipManager stops the stack the service started before the
			// servers it talks to are stopped.
			SipManager.getInstance().terminate();
			pbx.stop();
			licenceServer.stop();
			gateway.stop();
		}
	}
}

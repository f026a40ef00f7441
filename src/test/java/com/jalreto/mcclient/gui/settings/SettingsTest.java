/*
 * Exercises the settings screens and the components they feed, building each activity with
 * Robolectric over default preferences that setUp clears. Preference rows are tapped through
 * tap(), which calls the screen's item-click handler directly and then idles the main looper, so
 * dialogs and started activities exist before the asserts run. A test that needs a registered SIP
 * service calls startService(), which points the registrar settings at a local PbxServer and waits
 * for its REGISTER. tearDown destroys that service, terminates SipManager and stops the server,
 * but only when a service was set. Results are read back through AppConfig, LicenseManager and the
 * requests the local servers recorded.
 */
package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aastra.aastramc.gui.R;
import com.app.core.res.SettingsIds;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.BlustarWebView;
import com.jalreto.mcclient.gui.BlustarWebViewClient;
import com.jalreto.mcclient.gui.LicenseManager;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.VersionInfo;
import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.mcclient.service.NumberChecker;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.stubs.contacts.ContactsProvider;
import com.jalreto.stubs.licence.LicenceServer;
import com.jalreto.stubs.pbx.PbxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import javax.sip.message.Request;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	private Application app;

	private PbxServer pbx;

	/**
	 * Stays null unless startService ran; tearDown uses it to tell whether there is a service and
	 * a PBX to stop.
	 */
	private ServiceController<SipService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Starts each test from empty default preferences, so one test's settings are not present
		// in the next.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of a preference screen. */
	private static void tap(PreferenceActivity activity, int position) {
		// Calls the screen's item-click handler with the list view and the row position only; no
		// row view is passed.
		activity.getPreferenceScreen().onItemClick(activity.getListView(), null, position, 0);
		idle();
	}

	@Test
	public void settingsEntriesOpenTheirScreensAndKeepTheGivenIds() {
		// The ids kept in SettingsIds must equal the generated resource ids, so code that uses
		// SettingsIds opens the same XML screens.
		assertEquals(SettingsIds.settings_screen, R.xml.settings_screen);
		assertEquals(SettingsIds.licensing_settings, R.xml.licensing_settings);
		assertEquals(SettingsIds.sip_setting_preference, R.xml.sip_setting_preference);
		assertEquals(SettingsIds.setting_fmc_numbers, R.xml.setting_fmc_numbers);
		DialtactsActivity main = Robolectric.buildActivity(DialtactsActivity.class).setup().get();
		// Menu item 1 of the main activity starts the settings screen, and that intent is replayed
		// to build it.
		shadowOf(main).clickMenuItem(1);
		Intent settings = shadowOf(main).getNextStartedActivity();
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class, settings).setup().get();
		// SettingsScreen keeps its live instance where getInstance returns it.
		assertEquals(screen, SettingsScreen.getInstance());
		// Row 3 leads to the exception numbers screen.
		tap(screen, 3);
		assertEquals(ExceptionNumbers.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheBannerOfTheProductAndTheVersion() {
		AboutInfo about = Robolectric.buildActivity(AboutInfo.class).setup().get();
		ListAdapter rows = about.getListAdapter();
		View banner = rows.getView(0, null, about.getListView());
		// Row 0 is the banner row: its title is hidden and its summary holds the banner text.
		assertEquals(View.GONE, banner.findViewById(R.id.aboutTitle).getVisibility());
		assertEquals(VersionInfo.MC_CLIENT_BANNER, ((TextView) banner.findViewById(R.id.aboutSummary)).getText().toString());
		assertEquals("4.3.4 (4092)", ((AboutItem) rows.getItem(1)).summary);
		// productName is static, so it is restored in finally to keep other tests unaffected.
		String product = MCClient.productName;
		try {
			MCClient.productName = "Digital Phone";
			assertEquals(VersionInfo.DIGITAL_PHONE_BANNER, VersionInfo.getAboutText());
		} finally {
			MCClient.productName = product;
		}
	}

	@Test
	public void exceptionNumberAddedThenDeletedByItsButtonIsGone() {
		ExceptionNumbers numbers = Robolectric.buildActivity(ExceptionNumbers.class).setup().get();
		EditText input = (EditText) numbers.findViewById(R.id.exceptionNumberInput);
		// The space in the first entry checks that numbers are stored with spaces stripped: "0800
		// 123" becomes "0800123".
		for (String number : new String[] { "0800 123", "555" }) {
			input.setText(number);
			numbers.findViewById(R.id.exceptionNumberAdd).performClick();
		}
		assertEquals(Arrays.asList("0800123", "555"), AppConfig.getExceptionNumbers());
		// A number on the exception list is not aborted; once it is deleted, the checker aborts it
		// again.
		assertFalse(new NumberChecker().isAbortCallPhoneNumber("0800123"));

		// Row 0 holds the first number added, and its delete button removes it from the stored
		// list.
		View row = numbers.getListAdapter().getView(0, null, numbers.getListView());
		row.findViewById(R.id.ButtonDelete).performClick();
		assertEquals(Arrays.asList("555"), AppConfig.getExceptionNumbers());
		assertTrue(new NumberChecker().isAbortCallPhoneNumber("0800123"));
	}

	@Test
	public void presenceStateChosenIsStoredAndPublishedWithImOn() throws Exception {
		startService();
		// IM is switched on, the condition under which the presence change gets published.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("im_enabled", true).commit();
		IMSettings settings = Robolectric.buildActivity(IMSettings.class).setup().get();
		// Row 1 of the presence list is busy, as its icon's resource shows; clicking it stores
		// BUSY and closes the screen.
		View busy = settings.getListAdapter().getView(1, null, settings.getListView());
		assertEquals(R.drawable.presence_busy,
				shadowOf(((ImageView) busy.findViewById(R.id.listItemPresence)).getDrawable()).getCreatedFromResId());
		settings.getListView().performItemClick(null, 1, 1);
		assertEquals(PresenceState.BUSY, AppConfig.getPresenceState());
		assertTrue(settings.isFinishing());
		// Waits up to 5000 ms for the PUBLISH sent through the registered service; its body must
		// carry the busy element.
		Request publish = pbx.next(Request.PUBLISH, 5000);
		assertTrue(new String(publish.getRawContent(), "UTF-8").contains("<rpid:busy/>"));
	}

	@Test
	public void factoryResetDeletesTheFilesDeactivatesAndTerminatesButCancelAndBackKeepThem() throws Exception {
		// Registers ContactsProvider under the contacts authority, so contacts calls made in this
		// test reach it.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(ContactsProvider.class).create(info);
		// The EULA is accepted and activation is set, so the client launches into its normal start
		// and the licence state reads 1.
		app.getSharedPreferences("SharedPrefsMcClient", Context.MODE_PRIVATE).edit()
				.putBoolean("com.jalreto.mcclient.eula_already_shown", true)
				.putInt("com.jalreto.mcclient.activation_state", 1).commit();
		ActivityController<MCClient> client = Robolectric.buildActivity(MCClient.class).setup();
		startService();
		// The reset must delete these files; createNewFile returns false when a file already
		// exists, hence the second check.
		File[] files = { new File(app.getFilesDir(), "feature_c.txt"), new File(app.getFilesDir(), "lcr.dat"),
				new File(app.getFilesDir(), "CA.crt") };
		for (File file : files) {
			assertTrue(file.createNewFile() || file.exists());
		}
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();

		// The row position is taken from the preference's order, so the tap follows the layout.
		tap(screen, screen.findPreference("factory_reset").getOrder());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the first confirmation; the second one is closed by a full back key press,
		// down and then up.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tap(screen, screen.findPreference("factory_reset").getOrder());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(dialog.isShowing());
		// Neither cancel nor back touched the files or the licence state.
		assertTrue(files[0].exists() && files[1].exists() && files[2].exists());
		assertEquals(1, LicenseManager.getInstance().getState());

		tap(screen, screen.findPreference("factory_reset").getOrder());
		// Confirming deletes the files, sets the licence state to 0, stops SipManager, finishes
		// the settings screen and shows a done message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(files[0].exists() || files[1].exists() || files[2].exists());
		assertEquals(0, LicenseManager.getInstance().getState());
		assertFalse(SipManager.getInstance().isStarted());
		assertTrue(screen.isFinishing());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.factory_reset_done), shadowOf(dialog).getMessage());
		// Closing the done message also finishes the client activity launched at the start of the
		// test.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(client.get().isFinishing());
	}

	/** The service, registered at the PBX stand-in. */
	private void startService() throws Exception {
		// Each call creates a server on its own port, and the registrar settings are pointed at
		// it.
		pbx = new PbxServer();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registrar", "127.0.0.1")
				.putString("registrar_port", String.valueOf(pbx.getPort())).putString("username", "1001")
				.putString("domain", "pbx.test").commit();
		service = Robolectric.buildService(SipService.class).create();
		// Waits up to 5000 ms for the REGISTER; a null would mean the service never registered.
		assertNotNull(pbx.next(Request.REGISTER, 5000));
	}

	@After
	public void tearDown() {
		// Only tests that called startService set service, so the other tests skip this cleanup.
		if (service != null) {
			service.destroy();
			SipManager.getInstance().terminate();
			pbx.stop();
		}
	}

	@Test
	public void keyTypedInIsRefusedByTheLicenceServer() throws Exception {
		LicenceServer server = new LicenceServer();
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("license_server", server.getUrl()).commit();
			LicensingSettings settings = Robolectric.buildActivity(LicensingSettings.class).setup().get();
			EditTextPreference key = (EditTextPreference) settings.findPreference("license_key");
			// Row 0 opens the key preference's dialog; the text goes into its EditText before
			// positive is pressed.
			tap(settings, 0);
			key.getEditText().setText("1234-5678");
			((AlertDialog) key.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();

			// The refused key leaves state 0, shows the failure in the expire summary and keeps
			// the key editable for a retry.
			assertEquals("key=1234-5678&user=", server.queries.get(0));
			assertEquals(0, LicenseManager.getInstance().getState());
			assertEquals(app.getString(R.string.activation_failed), settings.findPreference("expire").getSummary());
			assertTrue(key.isEnabled());

			// A success result fed straight to the callback changes only the screen, giving the
			// summary and a disabled key, while LicenseManager stays at 0.
			new LicensingCallback(settings).onResult(true);
			assertEquals(app.getString(R.string.already_activated), settings.findPreference("expire").getSummary());
			assertFalse(key.isEnabled());
			assertEquals(0, LicenseManager.getInstance().getState());
		} finally {
			server.stop();
		}
	}

	@Test
	public void licenceServerIsNoSettingOfTheAccountScreen() {
		// The account screen has the registrar setting but not the licence server one.
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
		assertNotNull(settings.findPreference("registrar"));
		assertEquals(null, settings.findPreference("license_server"));
	}

	@Test
	public void callThroughNumberTypedAndAppliedIsTheSetting() {
		EnterpriseNumbersSettings settings = Robolectric.buildActivity(EnterpriseNumbersSettings.class).setup().get();
		tap(settings, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) dialog.findViewById(R.id.dialogEditText);
		// The edit field takes phone-class input.
		assertEquals(android.text.InputType.TYPE_CLASS_PHONE, text.getInputType());
		text.setText("0800111");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Positive on the dialog does not store the number yet: the setting stays "" until menu
		// item 2 applies it and closes the screen.
		assertEquals("", AppConfig.getCallThroughNumber());

		shadowOf(settings).clickMenuItem(2);
		assertEquals("0800111", AppConfig.getCallThroughNumber());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void webPortalTabLoadsTheSettingAndReloadsWhenItChanges() {
		// The portal URL comes from the default preferences when the tab is shown.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("blustar_web_url", "http://localhost/portal").commit();
		ActivityController<DialtactsActivity> main = Robolectric.buildActivity(DialtactsActivity.class).setup();
		// Navigation item 1 is the web portal tab.
		main.get().getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		BlustarWebView web = (BlustarWebView) main.get().findViewById(R.id.blustar_webview);
		assertEquals("http://localhost/portal", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient() instanceof BlustarWebViewClient);

		// After the setting changes, a pause and resume is what makes the view load the new URL.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("blustar_web_url", "http://localhost/other").commit();
		main.pause().resume();
		assertEquals("http://localhost/other", shadowOf(web).getLastLoadedUrl());
	}
}

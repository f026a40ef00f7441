package com.jalreto.mcclient.contacts;

import static com.jalreto.mcclient.contacts.ContactsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.mcclient.gui.settings.ContactSettings;
import com.jalreto.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class BogusContactHelperTest {

    static final String BOGUS_CONTACT_ID = "com.jalreto.mcclient.service.SipService.BOGUS_CONTACT_ID";

    /** Counts the alerts, which the app start shows on its current screen. */
    @Implements(CommonUtils.class)
    public static class ShadowAlerts {
        static final List<String> alerts = new ArrayList<String>();

        @Implementation
        protected static void showAlert(MCClient client, String message, Handler handler) {
            alerts.add(message);
        }
    }

    /** No screen of the app is showing. */
    @Implements(MCClient.class)
    public static class ShadowNoScreen {
        @Implementation
        protected static MCClient getInstance() {
            return null;
        }
    }

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @Test
    public void thePlaceholderContactIsCreatedFoundAndDeleted() {
        set("mtc_number", "0301234567-0401234567");
        BogusContactHelper.createBogusContact2(app, null, null);
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong(BOGUS_CONTACT_ID, -1);
        Cursor phones = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Data.DISPLAY_NAME, Phone.NUMBER}, Data.RAW_CONTACT_ID + " = " + id, null, null);
        assertEquals(2, phones.getCount());
        phones.moveToFirst();
        assertEquals("Call via office", phones.getString(0));
        phones.close();

        BogusContactHelper.deleteDynamicBogusContacts2(app);
        assertEquals(0, rawContactCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(BOGUS_CONTACT_ID));

        BogusContactHelper.createBogusContact2(app, "Anna", "301");
        BogusContactHelper.deleteAllBogusContacts2(app);
        assertEquals(0, rawContactCount());
    }

    @Test
    @Config(shadows = {ShadowAlerts.class, ShadowNoScreen.class}, instrumentedPackages = {"com.jalreto.util", "com.jalreto.mcclient.gui"})
    public void eachRealContactWithAnMtcNumberIsAlertedOnce() {
        set("mtc_number", "+49301234567");
        addPhone(addContact("Anna", "Smith"), "+49301234567", Phone.TYPE_WORK);
        addPhone(addContact("Bob", "Jones"), "+49301234567#", Phone.TYPE_WORK);
        long carl = addContact("Carl", "Meier");
        addPhone(carl, "+49301234567", Phone.TYPE_WORK);
        addPhone(carl, "+49301234567", Phone.TYPE_MOBILE);
        ShadowAlerts.alerts.clear();

        assertTrue(BogusContactHelper.isBogusContactExisting(app));
        assertEquals(2, ShadowAlerts.alerts.size());
        assertTrue(ShadowAlerts.alerts.get(1).startsWith("The contact Carl Meier"));
    }

    @Test
    public void wipeClearsWhatTheAppStoredAboutContacts() throws Exception {
        set("mtc_number", "0301234567");
        set("selected_contact_ids", "1");
        addPhone(addContact("Anna", "Smith"), "040 1", Phone.TYPE_WORK);
        load();
        FavoritesDbHandler.getInstance(app).saveAllEntries(ContactsHandler.getContacts(), app);
        BogusContactHelper.createBogusContact2(app, null, null);

        ContactDataCleaner.wipe(app);
        ContactGroupRegistry.getInstance(app).reinitialize();
        List favorites = ContactGroupRegistry.getInstance(app).getContacts(ContactGroup.FAVORITES);
        assertEquals(ContactOrigin.EMPTY, ((Contact) favorites.get(0)).getOrigin());
        assertEquals(0, ContactSettings.getSelectedContactIds(app).size());
        assertEquals(1, rawContactCount());
    }
}

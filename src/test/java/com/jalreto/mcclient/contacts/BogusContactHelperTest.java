/*
 * Tests BogusContactHelper against the provider that ContactsFixture registers. It covers creating
 * and deleting the placeholder contact built from the mtc_number setting, the alerts for real
 * contacts that already carry that number, and ContactDataCleaner.wipe. Each test starts from
 * ContactsFixture.setUp.
 */
package com.jalreto.mcclient.contacts;

import static com.jalreto.mcclient.contacts.ContactsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.mcclient.gui.settings.ContactSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;


@RunWith(AppTestRunner.class)
public class BogusContactHelperTest {

    /**
     * The preferences key under which the helper keeps the raw contact id of the placeholder. The
     * test reads it back and expects it to be gone after deleteDynamicBogusContacts.
     */
    static final String BOGUS_CONTACT_ID = "com.jalreto.mcclient.service.SipService.BOGUS_CONTACT_ID";

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @Test
    public void thePlaceholderContactIsCreatedFoundAndDeleted() {
        set("mtc_number", "0301234567-0401234567");
        // The '-' in the setting splits it into two numbers, and each becomes a phone row of the
        // one placeholder.
        BogusContactHelper.createBogusContact(app, null, null);
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong(BOGUS_CONTACT_ID, -1);
        Cursor phones = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Data.DISPLAY_NAME, Phone.NUMBER}, Data.RAW_CONTACT_ID + " = " + id, null, null);
        assertEquals(2, phones.getCount());
        phones.moveToFirst();
        assertEquals("Call via office", phones.getString(0));
        phones.close();

        BogusContactHelper.deleteDynamicBogusContacts(app);
        assertEquals(0, rawContactCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(BOGUS_CONTACT_ID));

        // Placeholders created with a name and a number are all removed by deleteAllBogusContacts,
        // which leaves the raw contact table empty.
        BogusContactHelper.createBogusContact(app, "Anna", "301");
        BogusContactHelper.createBogusContact(app, "Ben", "302");
        BogusContactHelper.deleteAllBogusContacts(app);
        assertEquals(0, rawContactCount());
    }

    @Test
    public void eachRealContactWithAnMtcNumberIsAlertedOnce() {
        set("mtc_number", "+49301234567");
        addPhone(addContact("Anna", "Smith"), "+49301234567", Phone.TYPE_WORK);
        // Three contacts carry the number in some form, Bob with a trailing '#' and Carl on two
        // rows. Only two alerts appear, and Carl's is the second.
        addPhone(addContact("Bob", "Jones"), "+49301234567#", Phone.TYPE_WORK);
        long carl = addContact("Carl", "Meier");
        addPhone(carl, "+49301234567", Phone.TYPE_WORK);
        addPhone(carl, "+49301234567", Phone.TYPE_MOBILE);

        assertTrue(BogusContactHelper.isBogusContactExisting(app));
        // The alert dialog is read only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // the alerts make one dialog, a blank line between two
        String[] alerts = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().split("\n\n");
        assertEquals(2, alerts.length);
        assertTrue(alerts[1].startsWith("The contact Carl Meier"));
    }

    @Test
    public void wipeClearsWhatTheAppStoredAboutContacts() throws Exception {
        set("mtc_number", "0301234567");
        set("selected_contact_ids", "1");
        addPhone(addContact("Anna", "Smith"), "040 1", Phone.TYPE_WORK);
        // Loading and saving the favourites gives the wipe a favourites table, a selection and a
        // placeholder to clear.
        load();
        FavoritesDbHandler.getInstance(app).saveAllEntries(ContactsHandler.getContacts(), app);
        BogusContactHelper.createBogusContact(app, null, null);

        ContactDataCleaner.wipe(app);
        ContactGroupRegistry.getInstance(app).reinitialize();
        List favorites = ContactGroupRegistry.getInstance(app).getContacts(ContactGroup.FAVORITES);
        assertEquals(ContactOrigin.EMPTY, ((Contact) favorites.get(0)).getOrigin());
        assertEquals(0, ContactSettings.getSelectedContactIds(app).size());
        // Only Anna's raw contact is left: the wipe removed the placeholder and kept the real
        // contact.
        assertEquals(1, rawContactCount());
    }
}

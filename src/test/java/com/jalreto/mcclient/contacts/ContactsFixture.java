/*
 * Shared setup for the contacts tests, used through static imports. setUp registers
 * ContactsProvider under the contacts authority and resets the static contact state. The add
 * methods insert raw contacts and data rows through the content resolver, and load runs
 * ContactsHandler.loadContacts and waits on an instance registered as its listener. The static app
 * field is only set by setUp, so every other helper needs setUp to have run first.
 */
package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jalreto.mcclient.presence.PresenceManager;
import com.jalreto.stubs.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Registers the stand-in contacts provider, fills it with a test's contacts and loads them the
 * way the service does.
 */
final class ContactsFixture implements ContactsLoadListener {

    static Application app;
    /**
     * These count the onContactsLoaded and onContactsReset calls this instance hears; tests
     * compare them after a load.
     */
    int loaded;
    int reset;

    /** Registers the provider and resets the contact singletons, which outlive a test. */
    static void setUp() {
        app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(ContactsProvider.class).create(info);
        ContactsHandler.cleanUp();
        // Listeners from an earlier test are cleared, so only the instances added by load count
        // callbacks.
        ContactsHandler.listeners.clear();
        ContactsLoader.clearInstance();
        PresenceManager.stopRefresher();
        // Closing first makes the following getInstance open the favourites database again.
        FavoritesDbHandler.close();
        FavoritesDbHandler.getInstance(app);
        ContactGroupRegistry.getInstance(app).reinitialize();
    }

    static void set(String key, Object value) {
        // Any value that is not a Boolean goes through the String cast, so other types throw
        // ClassCastException. commit writes at once, so the next read sees the value.
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
    }

    /** @return the raw contact id, which is also the contact id while each test adds its own */
    static long addContact(String given, String family) {
        ContentValues values = new ContentValues();
        values.putNull(RawContacts.ACCOUNT_NAME);
        long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, values));
        // The given and family names go into one StructuredName row linked by the raw id.
        addData(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
        return raw;
    }

    static void addPhone(long raw, String number, int type) {
        addData(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number, Phone.TYPE, type);
    }

    static void addData(long raw, String mimetype, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw);
        values.put(Data.MIMETYPE, mimetype);
        // Arguments come in column and value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last column. Values other than byte[] are stored
        // as strings, so an int type such as Phone.TYPE_WORK is written as its decimal text.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof byte[])
                values.put((String) columnsAndValues[i], (byte[]) value);
            else
                values.put((String) columnsAndValues[i], String.valueOf(value));
        }
        app.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /** Loads the contacts as the service does and waits for the listeners to hear it. */
    static ContactsFixture load() throws InterruptedException {
        // Each call registers a new listener that stays in ContactsHandler.listeners until the
        // next setUp. A second load in one test therefore waits only on its own counter.
        ContactsFixture listener = new ContactsFixture();
        ContactsHandler.addListener(listener);
        ContactsHandler.loadContacts(app);
        await(() -> listener.loaded == 1);
        return listener;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about 5 seconds, and idles the main looper each round so
        // listener callbacks posted to it run. The final assert fails on a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String names(List contacts) {
        List<String> names = new ArrayList<String>();
        for (Object contact : contacts)
            names.add(((Contact) contact).getName());
        // List.toString gives the form "[Jones Bob , Smith Anna ]" that the tests compare.
        return names.toString();
    }

    static int rawContactCount() {
        // Counts every raw contact row, placeholders included.
        Cursor cursor = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void onContactsReset() {
        reset++;
    }

    public void onContactsLoaded() {
        loaded++;
    }
}

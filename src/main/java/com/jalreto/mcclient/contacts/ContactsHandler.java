/*
 * Keeps a process-wide, in-memory cache of the device's local contacts that have a phone number or
 * a presence address, plus two derived lists: favorites and contacts reachable via presence. All
 * of this state lives in static fields. loadContacts stores the context that every query helper
 * reads, prepares the lists and starts a background loader thread. loadContactTables builds
 * per-raw-contact lookup tables (names, phones, domain emails, IM ids), merges them per aggregated
 * contact and then drops them. The flags loaded, loading, reloadPending and cleanUpPending
 * coordinate loads, reloads and cleanUp. Further static helpers look up contacts by id, phone,
 * presence id or corporate number, load photos and assemble contact details by origin.
 */
package com.jalreto.mcclient.contacts;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.gui.settings.ContactSettings;
import com.jalreto.mcclient.presence.PresenceManager;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ContactData;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**************************************************************************
  * Class which handles locally stored contacts
 *
 **************************************************************************/
@SuppressWarnings("deprecation")
public final class ContactsHandler {

    // all local contacts having a phone number or an im id
    static ArrayList allContacts;
    /**
     * Holds ContactsLoadListener instances. notifyListeners calls onContactsLoaded on each one
     * directly, while resetState posts onContactsReset through handler. addListener does not
     * filter duplicates, so a listener added twice is called twice.
     */
    static List listeners; // list of listener waiting for contacts load complete
    // favorite contacts
    static ArrayList favoriteContacts;
    // contacts reachable via presence
    static ArrayList imContacts;
    // lock object
    static Object lock;
    /**
     * Created in startLoader on the calling thread, so it binds to that thread's Looper;
     * android.os.Handler() throws if that thread has none. resetState posts through it, so
     * resetState needs startLoader to have run at least once.
     */
    static Handler handler;
    /**
     * Recomputed by loadContactTables from AppConfig and domain, so the email and IM tables are
     * only read when a non-empty domain is set; also read by shouldLoadIm.
     */
    static boolean imEnabled;
    /**
     * Set by registerObserver; cleanUp and unregisterObserver unregister it but keep the
     * reference.
     */
    static ContentObserver contactObserver;
    /**
     * Read by every query helper and by loadContactTables. loadContacts and lookupAddress set it,
     * and cleanUp clears it, so queries after cleanUp need loadContacts again.
     */
    static Context context;

    /**
     * Default contact picture, loaded from resources in loadContacts and cleared by cleanUp.
     */
    public static Drawable contactPicture;
    /**
     * Either the configured username or, when that is empty, imOwnerName (see loadContacts).
     */
    private static String userName;
    /**
     * Read from the im_owner string resource in loadContacts; stays null until a non-null context
     * is passed there.
     */
    private static String imOwnerName;

    /**
     * getContacts and getPresenceContacts return null while this is false; cleanUp and resetState
     * set it back to false.
     */
    static boolean loaded = false;
    /**
     * Set before any loader thread starts (startLoader, reloadContacts) and cleared by
     * finishLoading and cleanUp; startLoader will not start a thread while it is true.
     */
    static boolean loading = false;
    /**
     * Only written by setRefreshed and only read by isRefreshed.
     */
    static boolean refreshed = false;
    /**
     * Set when reloadContacts or cleanUp finds a load already running; resetState clears it.
     */
    static boolean reloadPending = false;
    /**
     * Set by cleanUp only when it runs during a load.
     */
    static boolean cleanUpPending = false;
    /**
     * Private copy of the corporate contacts made in setCorpContactList, searched by
     * getNameFromCorpNumber.
     */
    private static Vector corpContactList;

    /**
     * True once refreshFavorites has handed the favorites to PresenceManager;
     * stopSubscriptionRefresher resets it.
     */
    static boolean subscriptionActive = false;

    /**
     * Presence domain; lookupAddress sets it from AppConfig. Emails and IM ids are matched against
     * "@" + domain, and loadContactTables enables their loading only when this is non-empty.
     */
    static String domain;
    static final String TAG = "ContactsHandler";
    /**
     * One Runnable instance shared by every loader and reloader thread, so two threads running at
     * once share its state.
     */
    private static Runnable loaderTask = new ContactsReader();


    static {
        // favoriteContacts and imContacts are not created here. Only loadContacts creates them,
        // so they are null before it runs and after cleanUp.
        allContacts = new ArrayList(100);
        // Created once here; cleanUp does not clear it, so listeners survive a cleanUp.
        listeners = new ArrayList();
        lock = new Object();
        contactObserver = null;
        imEnabled = false;
    }

    /**---------------------------------------------------------------------------------------------------
     * starts the loader thread unless the contacts are already loaded or being loaded
     */
    private static void startLoader() {
        // No-op when contacts are loaded or a load is in progress, so a second call during a load
        // does not start another thread.
        if (!loaded && !loading) {
            loading = true;
            // A new Handler per load, tied to the caller's thread; callers must be on a Looper
            // thread such as the main thread.
            handler = new Handler();
            Thread loaderThread = new Thread(loaderTask, "ContactsHandler-Loader");
            loaderThread.start();
        }
    }

    /**
     * Stops the PresenceManager refresher and marks subscriptions inactive; cleanUp calls it on
     * every clean-up.
     */
    static void stopSubscriptionRefresher() {
        AppLog.error(TAG, "stopSubscriptionRefresher() - stopping FmcSubscriptionRefresher");
        PresenceManager.stopRefresher();
        subscriptionActive = false;
    }

    /**
     * Runs the callbacks on the calling thread, unlike resetState, which posts its callbacks
     * through handler.
     */
    static void notifyListeners() {
        for (ContactsLoadListener listener : (List<ContactsLoadListener>) listeners) {
            listener.onContactsLoaded();
        }
    }

    /**
     * convenience method to check if conditions are given to have to load im ids
     * @return true if im ids should be loaded, false otherwise
     */
    private static boolean shouldLoadIm() {
        // True when IM is enabled by the flag or by config, and a domain is known from either the
        // field or config; for example imEnabled false, config on, domain null but a configured
        // presence domain gives true.
        return (imEnabled || AppConfig.isImEnabled())
                && (CommonUtils.isNotEmpty(domain) || CommonUtils.isNotEmpty(AppConfig.getPresenceDomain())); // there is a presence domain set
    }

    private static void registerObserver() {
        // Callbacks run on SipService's main looper; notifyForDescendants is true, so any change
        // under the contacts authority reaches ContactsDbObserver.onChange.
        contactObserver = new ContactsDbObserver(new Handler(SipService.getInstance().getMainLooper()));
        SipService.getInstance().getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactObserver);
    }

    private static void unregisterObserver() {
        // Guards against a call before registerObserver; the field is not reset afterwards.
        if (contactObserver != null) {
            CommonUtils.getAppContext().getContentResolver().unregisterContentObserver(contactObserver);
        }
    }

    /**
     * IN_VISIBLE_GROUP > 0 keeps only contacts in visible groups, sorted by id; loadContactIds
     * runs the same query inline.
     */
    private static Cursor queryVisibleContactIds() {
        String[] projection = {ContactsContract.Contacts._ID};
        String[] selection = {"0"};
        return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.IN_VISIBLE_GROUP + " > ? ", selection, ContactsContract.Contacts._ID);

    }

    /**
     * All raw contacts with their aggregate contact id, ordered by raw id.
     */
    private static Cursor queryRawContacts() {
        String[] projection = {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID};
        return context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, ContactsContract.RawContacts._ID);
    }

    /**
     * One row per structured-name data row, filtered by MIMETYPE, so a raw contact can appear more
     * than once.
     */
    private static Cursor queryNameData() {
        String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};
        String[] selection = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
    }


    /**
     * Phone data rows with type and number, one per number.
     */
    private static Cursor queryPhoneData() {
        String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,};
        String[] selection = {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
    }

    /**
     * Email data rows; no domain filter here, unlike lookupEmailAddress.
     */
    private static Cursor queryEmailData() {
        String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA,};
        String[] selection = {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
    }

    /**
     * IM data rows; domain and service filtering happens in the callers.
     */
    private static Cursor queryImData() {
        String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Im.DATA,};
        String[] selection = {ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
    }

    /**
     * Raw contact id to chosen IM address, filled by loadImIds; like the other tables below it, it
     * lives only during loadContactTables, which sets it to null at the end.
     */
    HashMap presenceIdTable;
    /**
     * Ids of visible contacts, in ascending id order from loadContactIds; drives the merge loop.
     */
    ArrayList contactIds;
    /**
     * Aggregate contact id to ContactListHolder of its raw contact ids.
     */
    HashMap aggregationTable;
    /**
     * Raw contact id to ContactEntry built from the structured name.
     */
    HashMap nameTable;
    /**
     * Raw contact id to ContactMapHolder mapping number to phone type.
     */
    HashMap phoneTable;
    /**
     * Raw contact id to its first email address ending in "@" + domain.
     */
    HashMap emailTable;

    /**---------------------------------------------------------------------------
     * loads all lookup tables and builds the contact lists from them
     */
    private void loadContactTables() {
        // Ids, raw contacts and names are loaded without a try block, so a failure there aborts
        // the whole build; phones, emails and IM ids each fail on their own and only leave their
        // table empty or null.
        AppLog.debug(TAG, "loadContactTables() - start");
        loadContactIds();
        loadRawContacts();
        loadNames();
        AppLog.debug(TAG, "loadContactTables() - loaded main lists - size names: " + nameTable.size());
        try {
            loadPhones();
            AppLog.debug(TAG, "loadContactTables() - loaded nr list - size nrs: " + phoneTable.size());
        } catch (Exception e) {
            CommonUtils.logException(TAG, "exception while trying to load contact nrs: ", e);
        }
        try {
            // Overrides any earlier value of imEnabled for this and later loads; a null or empty
            // domain disables email and IM loading.
            imEnabled = AppConfig.isImEnabled() && CommonUtils.isNotEmpty(domain);
        } catch (Exception e) {
            imEnabled = false;
            CommonUtils.logException(TAG, "exception while trying to load im settings: ", e);
        }
        // When IM is off, emailTable and presenceIdTable are not rebuilt here; the merge loop
        // checks them for null before use.
        if (imEnabled) {
            try {
                loadEmails();
                AppLog.debug(TAG, "loadContactTables() - loaded email list - size email: " + emailTable.size());
            } catch (Exception e) {
                CommonUtils.logException(TAG, "exception while trying to load im-id tables:", e);
            }
            try {
                loadImIds();
                AppLog.debug(TAG, "loadContactTables() - loaded im list - size presence ids: " + presenceIdTable.size());
            } catch (Exception e) {
                CommonUtils.logException(TAG, "exception while trying to load im-id tables:", e);
            }
        }
        String domainSuffix;
        boolean numberPresence;
        ArrayList selectedIds;
        // Number-based presence: presence ids are built from phone numbers plus "@" + the
        // configured presence domain, and the user's selected contact ids decide which contacts
        // become favorites.
        if (CommonUtils.isNumberBasedPresence()) {
            domainSuffix = "@" + AppConfig.getPresenceDomain();
            selectedIds = ContactSettings.getSelectedContactIds(context);
            numberPresence = true;
        } else {
            domainSuffix = null;
            numberPresence = false;
            selectedIds = null;
        }
        // Accumulators for one aggregated contact across its raw contacts; they are reset at the
        // end of every outer iteration.
        String imId = null;
        ContactMapHolder phones = null;
        ContactEntry entry = null;
        // One pass per visible contact; raw contacts without a visible aggregate are never
        // reached.
        for (Long id : (ArrayList<Long>) contactIds) {
            long contactId = id;
            ContactListHolder holder = (ContactListHolder) aggregationTable.get(contactId);
            if (holder != null) {
                for (Long raw : (ArrayList<Long>) holder.contacts) {
                    long rawContactId = raw;
                    // The first raw contact with a name wins. Raw ids come sorted, so for raws 5
                    // and 7 both named, raw 5's name is used.
                    if (entry == null && nameTable.containsKey(rawContactId)) {
                        entry = (ContactEntry) nameTable.get(rawContactId);
                    }
                    // The first holder is taken straight from phoneTable and later ones are merged
                    // into it, so that table entry is changed in place; a number present in two
                    // raw contacts keeps the later raw contact's type because putAll overwrites.
                    if (phoneTable != null && phoneTable.containsKey(rawContactId)) {
                        if (phones == null) {
                            phones = (ContactMapHolder) phoneTable.get(rawContactId);
                        } else {
                            phones.merge((ContactMapHolder) phoneTable.get(rawContactId));
                        }
                    }
                    if (imEnabled) {
                        // ids of the presence domain are not replaced
                        if (presenceIdTable != null && presenceIdTable.containsKey(rawContactId) && (imId == null || !imId.contains("@" + domain))) {
                            imId = (String) presenceIdTable.get(rawContactId);
                        }
                        if (emailTable != null && emailTable.containsKey(rawContactId) && (imId == null || !imId.contains("@" + domain))) {
                            imId = (String) emailTable.get(rawContactId);
                        }
                    }
                }
            } else {
                // No raw contacts for this id; the accumulators are cleared, and the name still
                // falls back to lookupDisplayName below.
                AppLog.warn(TAG, "loadContactTables() - aggregationTable is null!");
                imId = null;
                phones = null;
            }
            // Fallback to the aggregate's DISPLAY_NAME, used as both value and label; it may be
            // null when no row matches.
            if (entry == null) {
                String displayName = lookupDisplayName(contactId);
                entry = new ContactEntry(displayName, displayName);
            }
            // Only contacts with a phone number or an IM id are kept; the merged phone map only
            // decides inclusion and is not passed on here.
            if (phones != null || imId != null) {
                ContactData data = new ContactData(entry.value, entry.label);
                data.addPresenceId(imId);
                Contact contact = new Contact(entry.value, ContactOrigin.LOCAL, contactId, data, entry.label, imId);
                // favoriteContacts and imContacts are created by loadContacts; after cleanUp they
                // are null until loadContacts runs again.
                allContacts.add(contact);
                // selectedIds is non-null only in number-based mode. There the IM-derived presence
                // id is discarded and replaced by the normalized number plus domainSuffix; a
                // contact without a number stays in allContacts but joins neither list.
                if (selectedIds != null) {
                    String number = contact.getNumber(context);
                    if (CommonUtils.isNotEmpty(number)) {
                        data.getPresenceIds().clear();
                        // the number as it is dialled, without its spaces and dashes
                        data.addPresenceId(CommonUtils.normalizeNumber(number) + domainSuffix);
                        imContacts.add(contact);
                        // Favorites are only contacts whose id the user selected in
                        // ContactSettings; every numbered contact is still a presence contact.
                        if (selectedIds.contains(contactId)) {
                            favoriteContacts.add(contact);
                        }
                    }
                } else if (CommonUtils.isNotEmpty(imId)) {
                    // Without number-based presence, any contact with an IM id counts as a
                    // favorite.
                    favoriteContacts.add(contact);
                } else if (numberPresence && CommonUtils.isNotEmpty(contact.getNumber(context))) {
                    imContacts.add(contact);
                }
            }
            entry = null;
            phones = null;
            imId = null;
        }
        // The lookup tables are dropped once merged, so the next build starts from fresh queries.
        contactIds = null;
        aggregationTable = null;
        nameTable = null;
        phoneTable = null;
        emailTable = null;
        presenceIdTable = null;
        AppLog.debug(TAG, "loadContactTables() - end");
    }

    private void loadContactIds() {
        contactIds = new ArrayList();
        final String[] projection = {ContactsContract.Contacts._ID};
        final String[] selection = {"0"};
        // Assumes the provider returns a cursor; a count of zero leaves contactIds empty.
        Cursor contactsCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.IN_VISIBLE_GROUP + " > ? ", selection, ContactsContract.Contacts._ID);
        int numContacts = contactsCursor.getCount();
        if (numContacts <= 0) {
            contactsCursor.close();
            return;
        }
        int iDId = contactsCursor.getColumnIndex(ContactsContract.Contacts._ID);
        contactsCursor.moveToFirst();
        // The row count bounds the loop; each moveToNext is assumed to succeed.
        for (int i = 0; i < numContacts; i++) {
            contactIds.add(contactsCursor.getLong(iDId));
            contactsCursor.moveToNext();         //moves cursor to next row
        }
        contactsCursor.close();

    }

    /**
     * Groups raw contact ids by aggregate contact, in raw id order. Rows (10, c3), (11, c3), (12,
     * c4) give {3: [10, 11], 4: [12]}.
     */
    final void loadRawContacts() {
        aggregationTable = new HashMap();
        // load all raw contact ids
        final String[] projection = {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID};
        Cursor contactsCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, ContactsContract.RawContacts._ID);
        int numContacts = contactsCursor.getCount();
        if (numContacts <= 0) {
            contactsCursor.close();
            return;
        }
        int iDId = contactsCursor.getColumnIndex(ContactsContract.RawContacts._ID);
        int iDContact = contactsCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
        contactsCursor.moveToFirst();
        long contactId;
        for (int i = 0; i < numContacts; i++) {
            contactId = contactsCursor.getLong(iDContact);
            if (aggregationTable.containsKey(contactId)) {
                ContactListHolder mappedList = (ContactListHolder) aggregationTable.get(contactId);
                mappedList.contacts.add(contactsCursor.getLong(iDId));
            } else {
                ContactListHolder holder = new ContactListHolder();
                holder.contacts.add(contactsCursor.getLong(iDId));
                aggregationTable.put(contactId, holder);
            }
            contactsCursor.moveToNext();         //moves cursor to next row
        }
        contactsCursor.close();
    }

    /**
     * Builds a name as "family given middle". Family "Lee" and given "Sam" with no middle give
     * "Lee Sam " with a trailing space; DISPLAY_NAME is only used when all three parts are null.
     * The label is the family name, possibly null.
     */
    final void loadNames() {

        nameTable = new HashMap();
        // load the structured names of all raw contacts
        final String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};
        final String[] selection = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        Cursor namesCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
        int numContacts = namesCursor.getCount();
        if (numContacts <= 0) {
            namesCursor.close();
            return;
        }
        int iDId = namesCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
        int iDName = namesCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        int iDFamilyName = namesCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        int iDGivenName = namesCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        int iDMiddleName = namesCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
        namesCursor.moveToFirst();
        for (int i = 0; i < numContacts; i++) {
            String name = "";
            if (namesCursor.getString(iDFamilyName) != null)
                name = namesCursor.getString(iDFamilyName) + " ";
            if (namesCursor.getString(iDGivenName) != null)
                name += namesCursor.getString(iDGivenName) + " ";
            if (namesCursor.getString(iDMiddleName) != null)
                name += namesCursor.getString(iDMiddleName);
            if (name.length() == 0 && namesCursor.getString(iDName) != null)
                name += namesCursor.getString(iDName);
            // Empty names are skipped, and a later name row of the same raw contact overwrites an
            // earlier one.
            if (name.length() > 0) nameTable.put(namesCursor.getLong(iDId), new ContactEntry(name, namesCursor.getString(iDFamilyName)));
            namesCursor.moveToNext();         //moves cursor to next row
        }
        namesCursor.close();
    }

    /**
     * Collects non-fax numbers per raw contact as number to type; the same number listed twice
     * keeps the last type read.
     */
    final void loadPhones() {

        phoneTable = new HashMap();
        // load the phone numbers of all raw contacts
        final String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER,};
        final String[] selection = {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        Cursor phoneCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
        int numContacts = phoneCursor.getCount();
        if (numContacts <= 0) {
            phoneCursor.close();
            return;
        }
        int iDId = phoneCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
        int iDType = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        int iDData = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        phoneCursor.moveToFirst();
        for (int i = 0; i < numContacts; i++) {
            // The three fax types are dropped; every other type, custom ones included, is kept.
            switch (phoneCursor.getInt(iDType)) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                    // skip fax numbers
                    break;
                default:
                    ContactMapHolder holder = (ContactMapHolder) phoneTable.get(phoneCursor.getLong(iDId));
                    if (holder == null) {
                        holder = new ContactMapHolder();
                        phoneTable.put(phoneCursor.getLong(iDId), holder);
                    }
                    holder.map.put(phoneCursor.getString(iDData), phoneCursor.getInt(iDType));
            }
            phoneCursor.moveToNext();         //moves cursor to next row
        }
        phoneCursor.close();
    }

    /**
     * Keeps only addresses ending in "@" + domain, and only the first such address per raw
     * contact. A null cursor is logged and leaves the table empty.
     */
    final void loadEmails() {
        emailTable = new HashMap();
        // load the email addresses of the presence domain
        final String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA,};
        final String[] selection = {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        Cursor imCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
        if (imCursor == null) {
            AppLog.info(TAG, "failed to create contacts email cursor");
            return;
        }
        int numContacts = imCursor.getCount();
        if (numContacts <= 0) {
            imCursor.close();
            return;
        }
        int iDId = imCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
        int iDData = imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        imCursor.moveToFirst();
        for (int i = 0; i < numContacts; i++) {
            // Suffix match here, whereas the IM checks use contains.
            if (imCursor.getString(iDData).endsWith("@" + domain) && !emailTable.containsKey(imCursor.getLong(iDId))) {
                emailTable.put(imCursor.getLong(iDId), imCursor.getString(iDData));
            }
            imCursor.moveToNext();         //moves cursor to next row
        }
        imCursor.close();
    }

    final void loadImIds() {
        presenceIdTable = new HashMap();
        // load the im ids of all raw contacts
        final String[] projection = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Im.DATA,};
        final String[] selection = {ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
        Cursor imCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + " = ? ", selection, null);
        if (imCursor == null) {
            AppLog.info(TAG, "failed to create contacts im cursor");
            return;
        }
        int numContacts = imCursor.getCount();
        if (numContacts <= 0) {
            imCursor.close();
            return;
        }
        int iDId = imCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
        int iDData = imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
        imCursor.moveToFirst();
        for (int i = 0; i < numContacts; i++) {
            String info = imCursor.getString(iDData);
            if (info.contains("@" + domain)) {
                // in any case prefer corporate domain contacts, overwrite any other kind
                presenceIdTable.put(imCursor.getLong(iDId), info);
            } else if (!presenceIdTable.containsKey(imCursor.getLong(iDId)) && info.contains("@") && !info.contains("@aim") && !info.contains("@aol") && !info.contains("@qq") && !info.contains("@yahoo") && !info.contains("@chat.facebook.com")) {
                // if no other id is already in list put other domain contact to list,
                // ids of the listed im services are skipped
                presenceIdTable.put(imCursor.getLong(iDId), imCursor.getString(iDData));
            }
            imCursor.moveToNext();         //moves cursor to next row
        }
        imCursor.close();
    }

    /**
     * Resolves the number through PhoneLookup, takes the first matching contact id and then
     * searches the in-memory cache, so it returns null when the cache lacks that contact;
     * exceptions are logged and give null.
     */
    private static Contact findContactByPhone(String phone, Context ctx) {
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID,};
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor contactsCursor = null;
        long contactId = 0;
        try {
            contactsCursor = ctx.getContentResolver().query(uri, projection, null, null, null);
            if (contactsCursor != null) {
                if (contactsCursor.moveToFirst()) {
                    contactId = contactsCursor.getLong(0);
                } // else no contact found for phone number
                contactsCursor.close();  // prevent a cursor leak
            }
            if (contactId != 0) {
                return findContactById(contactId);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return null;
    }

    /**
     * Returns null for a null context, an id of 0 or less, no stored photo, or an IOException;
     * highRes is only honoured on API 14 and later, where the three-argument overload exists.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadContactPicture(Context ctx, long contactId, boolean highRes) {
        try {
            if (ctx != null && contactId > 0) {
                // Query image data based on the contact ID
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                InputStream photoInputStream = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), contactUri, highRes);
                } else {
                    photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), contactUri);
                }

                if (photoInputStream != null) {
                    // decodeStream returns null if the data cannot be decoded, and that null is
                    // returned as is.
                    Bitmap contactPhoto = BitmapFactory.decodeStream(photoInputStream);
                    photoInputStream.close();
                    return contactPhoto;
                } // else no contact photo found
            }
        } catch (IOException e) {
            CommonUtils.logException(TAG, "loadContactPicture() - Exception occurred:", e);
        }
        return null;
    }

    /**
     * Linear scan of allContacts; it ignores the loaded flag, so during a load it can find
     * contacts added so far.
     */
    public static Contact findContactById(long contactId) {
        if (allContacts != null) {
            for (Contact contact : (ArrayList<Contact>) allContacts) {
                if (contact.getId() == contactId) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * looks up a contact by its presence id in the favorites and the cached favorites presence group,
     * creates a temporary contact if none is found
     * @param phonenumber
     * @return
     */
    public static Contact findFavoriteContact(String phonenumber) {
        if (CommonUtils.isNotEmpty(phonenumber)) {
            if (favoriteContacts != null) {
                for (Contact c : (ArrayList<Contact>) favoriteContacts) {
                    if (phonenumber.equals(c.getPresenceId())) {
                        return c;
                    }
                }
            }
            // The application context is used when context was cleared by cleanUp.
            List favorites = ContactGroupRegistry.getInstance(context == null ? CommonUtils.getAppContext() : context).getContacts(ContactGroup.FAVORITES_PRESENCE);
            if (favorites != null) {
                for (Contact c : (List<Contact>) favorites) {
                    if (phonenumber.equals(c.getPresenceId())) {
                        return c;
                    }
                }
            }
            return new Contact(phonenumber, ContactOrigin.TEMP, -1, null, phonenumber, phonenumber);
        }
        return new Contact();
    }

    /**
     * Chooses the data source by origin: LOCAL contacts load details via ContactsLoader; FAVORITE
     * ones with an alternate id above 0 load that local contact, otherwise the favorites database
     * entry; others use their own data. Any exception falls back to the contact's own data, and a
     * null contact or context gives null.
     */
    public static ContactData getAccumulatedVCard(Contact contact, Context ctx) {
        ContactData data = null;
        if (contact != null && ctx != null) {
            try {
                if (contact.getOrigin() == ContactOrigin.LOCAL) {
                    AppLog.debug(TAG, "getAccumulatedVCard() - local contact");
                    data = ContactsLoader.getInstance(ctx).getContactDetails(contact, false);
                } else if (contact.getOrigin() == ContactOrigin.FAVORITE) {
                    if (contact.getAlternateId() > 0) {
                        AppLog.debug(TAG, "getAccumulatedVCard() - favorite contact with local id. load local contact");
                        data = ContactsLoader.getInstance(ctx).getContactDetails(new Contact(ContactOrigin.LOCAL, contact.getContactData(), contact.getAlternateId()), true);
                    } else {
                        AppLog.debug(TAG, "getAccumulatedVCard() - favorite contact");
                        // now retrieve the favorite contact data from db
                        Contact favContact = FavoritesDbHandler.getInstance(ctx).loadEntry(contact.getId());
                        data = favContact == null ? contact.getContactData() : favContact.getContactData();
                    }
                } else { // enterprise contact
                    data = contact.getContactData();
                }
            } catch (Exception e) {
                CommonUtils.logException(TAG, "getAccumulatedVCard() - Exception occurred:", e);
                data = contact.getContactData();
            }
        }
        return data;
    }

    /**
     * Maps a 1-based index onto options. With three options: 0 gives "", 2 gives options[1], and 5
     * or -1 overflow and fall back to options[0]. With an empty array, the fallback itself throws.
     */
    public final static CharSequence selectSequence(int index, CharSequence[] options) {
        CharSequence number = "";
        // index 0 selects nothing, any other index selects the entry before it
        if (index != 0) {
            try {
                number = options[index - 1];
            } catch (ArrayIndexOutOfBoundsException e) {
                // fall back to the first entry
                number = options[0];
            }

        }
        return number;
    }

    /**
     * Has side effects on shared state: it fills context if unset and reloads domain from
     * AppConfig before both lookups run.
     */
    private static String lookupAddress(long id, Context ctx) {
        if (ContactsHandler.context == null)
            ContactsHandler.context = ctx.getApplicationContext();
        domain = AppConfig.getPresenceDomain();
        // prefer an email address of the presence domain, else use an im id
        String address = lookupEmailAddress(String.valueOf(id));
        return CommonUtils.isEmpty(address) ? lookupImAddress(String.valueOf(id)) : address;
    }

    /**
     * Queries the aggregate's DISPLAY_NAME by id and returns null when no row exists.
     */
    private static String lookupDisplayName(long id) {
        String displayName = null;
        final String[] projection = {ContactsContract.Contacts.DISPLAY_NAME};
        final String[] selection = {"" + id};
        Cursor claObjCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts._ID + " = ? ", selection, null);
        if (claObjCursor != null) {
            if (claObjCursor.moveToFirst()) {
                displayName = claObjCursor.getString(0);
            } // else no contact found for id
            claObjCursor.close();  // prevent a cursor leak
        }
        return displayName;
    }

    /**
     * Scans the contact's IM rows; a domain id ends the scan at once. Other ids of known services
     * or without "@" are rejected, and exceptions are printed and give the current addr.
     */
    private static String lookupImAddress(String id) {
        String addr = null;
        Cursor imCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Im.CONTACT_ID + " = ? ", new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, id}, null);
        try {
            int iDIMAddr = imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
            int iDIMType = imCursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE);
            if (imCursor.moveToFirst()) {
                do {
                    // a valid id of custom type is taken at once, otherwise the id of the last row counts
                    addr = null;
                    String info = imCursor.getString(iDIMAddr);
                    if (info.contains("@" + domain)) {
                        addr = info;
                        break;
                    } else if (info.contains("@") && !info.contains("@aim") && !info.contains("@aol") && !info.contains("@qq") && !info.contains("@yahoo") && !info.contains("@chat.facebook.com")) {
                        addr = info;
                        if (imCursor.getInt(iDIMType) == ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM)
                            break;
                    }

                } while (imCursor.moveToNext()); // move to next line
            } // else no IM account found
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            imCursor.close();  // prevent a cursor leak
        }
        return addr;
    }

    /**
     * The LIKE pattern "%@" + domain matches in SQL only addresses ending in the domain; the first
     * matching row is returned.
     */
    private static String lookupEmailAddress(String id) {
        String emailAddr = null;
        Cursor emailCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email.DATA + " LIKE ? ", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, id, "%@" + domain}, null);
        try {
            if (emailCursor.moveToFirst()) {
                int iDEmailAddr = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                emailAddr = emailCursor.getString(iDEmailAddr);
            } // else no Email account found
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            emailCursor.close();  // prevent a cursor leak
        }
        return emailAddr;
    }

    /**----------------------------------------------------------------------------------
     * before reloading check if list are already loaded or being loaded
     */
    public static void reloadContacts() {
        if (!loaded) {
            if (!loading) {
                loadContacts(CommonUtils.getAppContext()); // use app context
            } // else currently loading
        } else {
            if (loading) {
                reloadPending = true;
                AppLog.debug(TAG, "reloadContacts()");
            }
            loading = true;
            Thread loaderThread = new Thread(loaderTask, "ContactsHandler-ReLoader");
            loaderThread.start();
        }
    }

    /*
     * hands the favorites to the presence manager, or waits for the favorites group if it is not loaded yet
     */
    public static void refreshFavorites(Context ctx) {
        if (ctx != null) {
            ContactGroupRegistry.getInstance(ctx);
            if (ContactGroupRegistry.isGroupLoaded(ContactGroup.FAVORITES)) {
                List group = ContactGroupRegistry.getInstance(ctx).getContacts(ContactGroup.FAVORITES_PRESENCE);
                PresenceManager.getInstance(ctx).updateSubscriptions(favoriteContacts, group);
                subscriptionActive = true;
            } else {
                ContactGroupRegistry.addListener(new ContactGroupListener(ctx));
            }
        }
    }

    public static void addListener(ContactsLoadListener l) {
        listeners.add(l);
    }

    /**
     * favoriteContacts must be non-null, so this needs loadContacts after any cleanUp.
     */
    public static void removeFavorite(Contact contact) {
        favoriteContacts.remove(contact);
    }

    /**
     * The Vector constructor copies the elements, so later changes to corpList are not seen here.
     */
    public static void setCorpContactList(ArrayList corpList) {
        corpContactList = new Vector(corpList);
    }

    public static void setRefreshed(boolean flag) {
        refreshed = flag;
    }

    /**
     * Compares dn by exact string equality against work, cell, home, corporate and other numbers
     * and the IM address of every corporate contact. Nothing stops early, so the last matching
     * contact's name wins; an exception skips only that contact.
     */
    public static String getNameFromCorpNumber(String dn) {
        String name = null;

        if ((corpContactList != null) && (!corpContactList.isEmpty())) {
            Iterator itr = corpContactList.iterator();
            while (itr.hasNext()) {
                Contact ca = (Contact) itr.next();
                ContactData cd = ca.getContactData();
                if (cd != null) {
                    try {
                        Iterator workNumbers = cd.getWorkNumbers().iterator();
                        while (workNumbers.hasNext()) {
                            String number = (String) workNumbers.next();
                            if (number.equals(dn))
                                name = ca.getName();
                        }

                        Iterator cellNumbers = cd.getCellNumbers().iterator();
                        while (cellNumbers.hasNext()) {
                            String number = (String) cellNumbers.next();
                            if (number.equals(dn))
                                name = ca.getName();
                        }

                        Iterator homeNumbers = cd.getHomeNumbers().iterator();
                        while (homeNumbers.hasNext()) {
                            String number = (String) homeNumbers.next();
                            if (number.equals(dn))
                                name = ca.getName();
                        }

                        Iterator corporateNumbers = cd.getCorporateNumbers().iterator();
                        while (corporateNumbers.hasNext()) {
                            String number = (String) corporateNumbers.next();
                            if (number.equals(dn))
                                name = ca.getName();
                        }

                        Iterator otherNumbers = cd.getOtherNumbers().iterator();
                        while (otherNumbers.hasNext()) {
                            String number = (String) otherNumbers.next();
                            if (number.equals(dn))
                                name = ca.getName();
                        }

                        if ((CommonUtils.isNotEmpty(cd.getImAddress())) && cd.getImAddress().equals(dn))
                            name = ca.getName();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        AppLog.info(TAG, "getNameFromCorpNumber(" + dn + ") = " + name);
        return name;
    }

    /**
     * allContacts is kept, but favorites, presence contacts and the context are cleared.
     * loadContacts must run again before the lists or lookups are used. While a load is running,
     * pending flags are set for the loader to see.
     */
    public static void cleanUp() {
        AppLog.debug(TAG, "cleanUp()");
        if (contactObserver != null)
            CommonUtils.getAppContext().getContentResolver().unregisterContentObserver(contactObserver);
        stopSubscriptionRefresher();
        if (loading) {
            reloadPending = true;
            cleanUpPending = true;
        }
        loaded = false;
        loading = false;
        favoriteContacts = null;
        imContacts = null;
        contactPicture = null;
        context = null;
    }

    /**--------------------------------------------------------------------------------------------------
     * prepares the lists and starts loading unless the contacts are loaded or being loaded
     */
    public static void loadContacts(Context ctx) {
        if (ctx != null)
            ContactsHandler.context = ctx;
        AppLog.info(TAG, "loadContacts(Context ctx)");
        if (ctx != null) {
            // Resources.getDrawable(int) is deprecated, which the class-level SuppressWarnings
            // covers.
            contactPicture = ctx.getResources().getDrawable(R.drawable.ic_contact_picture);
            imOwnerName = ctx.getString(R.string.im_owner);
        }
        if (CommonUtils.isEmpty(AppConfig.getUsername())) {
            userName = imOwnerName;
        } else {
            userName = AppConfig.getUsername();
        }
        if (allContacts == null)
            allContacts = new ArrayList<Contact>(100);
        if (favoriteContacts == null)
            favoriteContacts = new ArrayList<Contact>();
        imContacts = new ArrayList<Contact>();
        startLoader();
    }

    public static void removeListener(ContactsLoadListener l) {
        listeners.remove(l);
    }

    /**---------------------------------------------------------------------------
     * adds the contact to the favorites list if not contained and keeps the list sorted
     */
    public static void addFavorite(Contact contact) {
        if (!favoriteContacts.contains(contact))
            favoriteContacts.add(contact);
        Collections.sort(favoriteContacts);
    }

    public static String getUserName() {
        return userName;
    }

    public static String getImOwnerName() {
        return imOwnerName;
    }

    public static ArrayList getFavorites() {
        return favoriteContacts;
    }

    /**
     * Returns null until a load completes, even though allContacts keeps entries across cleanUp.
     */
    public static ArrayList getContacts() {
        return loaded ? allContacts : null;
    }

    public static ArrayList getPresenceContacts() {
        return loaded ? imContacts : null;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static boolean isRefreshed() {
        return refreshed;
    }

    /**
     * onChange only logs and calls super; it does not start a reload.
     */
    public static class ContactsDbObserver extends ContentObserver {

        public ContactsDbObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            AppLog.debug(TAG, "onChange(): contacts DB has been updated, SDK " + Build.VERSION.SDK_INT);
            super.onChange(selfChange);
        }
    }

    /**
     * value is the text shown for the contact; label is the family name, or the display name in
     * the lookupDisplayName fallback.
     */
    static class ContactEntry {
        private ContactEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        String value;
        String label;
    }

    /**
     * map goes from phone number to its ContactsContract phone type.
     */
    static class ContactMapHolder {
        public HashMap map = new HashMap();

        // adds the numbers of another raw contact of the same contact
        private void merge(ContactMapHolder other) {
            // putAll overwrites, so for a shared number the other holder's type replaces this
            // one's.
            map.putAll(other.map);
        }
    }

    /**
     * Raw contact ids of one aggregated contact, in raw id order.
     */
    static class ContactListHolder {
        public ArrayList contacts = new ArrayList();
    }

    /**
     * reads the contact tables into the lists, on the loader thread
     */
    static void readContacts(ContactsHandler reader) {
        reader.loadContactTables();
    }

    /**
     * discards the results of a cancelled read, so that the pending reload reads anew, and tells
     * the listeners that the contact data was reset
     */
    static void resetState() {
        reloadPending = false;
        loaded = false;
        allContacts.clear();
        if (favoriteContacts != null)
            favoriteContacts.clear();
        if (imContacts != null)
            imContacts.clear();
        handler.post(new Runnable() {
            public void run() {
                for (ContactsLoadListener listener : (List<ContactsLoadListener>) listeners) {
                    listener.onContactsReset();
                }
            }
        });
    }

    /**
     * Only clears loading; loaded is not changed here.
     */
    static void finishLoading() {
        loading = false;
    }

    /**
     * Only writes a debug log; it calls no listener.
     */
    static void notifyListenerDone() {
        AppLog.debug(TAG, "notifyListenerDone() - listener notified of loaded contacts");
    }
}

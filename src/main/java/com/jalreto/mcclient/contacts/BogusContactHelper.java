package com.jalreto.mcclient.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is a helper class to create and delete "bogus" contacts
 * for the configured MTC numbers.
 */
public final class BogusContactHelper {

    /** Log identification tag. */
    private final static String LOG_TAG = BogusContactHelper.class.getSimpleName();

    /** Marker stored in a note of every bogus contact. */
    private final static String MAGIC_COOKIE = "0xc66f56cd4b94faedL";

    /**
     * Preference key for the id stored by createBogusContact and read, then removed, by
     * deleteCurrentBogusContact. Changing the string leaves any id stored under the old key
     * unread.
     */
    private final static String BOGUS_CONTACT_ID_KEY = "com.jalreto.mcclient.service.SipService." + "BOGUS_CONTACT_ID";

    /**
     * Constructor
     */
    private BogusContactHelper() {
        // prevent instantiation
    }

    /**
     * Helper to get the configured MTC number(s).
     *
     * @return the set of MTC numbers in normalized format, or null if none is configured
     */
    private static Set getMtcNumberSet() {

        // Stays null, not empty, when nothing is configured, and callers test for null. A failed
        // lookup leaves mtcNumbers null too, so it also returns null.
        Set forbiddenNumberSet = null;
        String mtcNumbers = null;
        try {
            mtcNumbers = AppConfig.getMtcNumber();
        } catch (Exception e) {
            CommonUtils.logError(LOG_TAG, "exception getting mtc number: ", e);
        }
        if (CommonUtils.isEmpty(mtcNumbers)) {
            AppLog.w(LOG_TAG, "createBogusContact(): " + "no MTC number configured, aborting");
            return forbiddenNumberSet;

        }
        // Numbers are separated by '-', e.g. "0301234567-0401234567" gives two entries. Each is
        // normalized so it compares with normalized contact numbers, and equal results collapse
        // into one set entry.
        String mtcNumberArray[] = mtcNumbers.split("-");
        forbiddenNumberSet = new HashSet();
        for(String s : mtcNumberArray) {
            forbiddenNumberSet.add(CommonUtils.normalizeNumber(s));
        }
        return forbiddenNumberSet;
    }



    /**
     * Deletes bogus contact of an MTC participation, or if this does not
     * exist, all bogus contacts according to their magic cookie.
     *
     * @param appContext the application's context
     *
     */
    public static synchronized void deleteDynamicBogusContacts(Context appContext) {
        AppLog.d(LOG_TAG, "deleteDynamicBogusContacts() start");

        // delete bogus contact according to the stored id
        boolean success = deleteCurrentBogusContact(appContext);

        AppLog.w(LOG_TAG, "Was deleting bogus contact according to id successful? " + success);

        // The cookie scan runs only when the id path deleted nothing: no stored id, contact
        // already gone, zero rows deleted, exception, or null context.
        if (!success) {
            // delete all bogus contacts with the magic cookie
            deleteBogusContactsWithCookie(appContext);
        }

        // refresh contacts
        ContactsHandler.setRefreshed(false);

        AppLog.d(LOG_TAG, "deleteDynamicBogusContacts() end");
    }

    /**
     * Creates a "bogus" contact for the MTC number with the
     * given name and via information. The caller must
     * provide the context and refresh afterwards.
     *
     * @param appContext the application context
     * @param name the name to be displayed in the bogus contact,
     *             if unknown, use null
     * @param via the via information to be displayed in the bogus
     *            contact, if unknown, use null
     */
    public static synchronized void createBogusContact(Context appContext, String name, String via) {
        AppLog.d(LOG_TAG, "createBogusContact() start");

        // initialise variables
        long bogusContactId = -1;
        String mtcNumbers = null;

        // retrieve the MTC number from the Configuration
        try {
            mtcNumbers = AppConfig.getMtcNumber();
        } catch (Exception e) {
            CommonUtils.logError(LOG_TAG, "exception getting mtc number: ", e);
        }

        if (CommonUtils.isEmpty(mtcNumbers)) {
            AppLog.w(LOG_TAG, "createBogusContact(): " + "no MTC number configured, aborting");
            return;
        }

        // multiple MTC numbers are separated by '-'
        String mtcNumberArray[] = mtcNumbers.split("-");

        // Context is checked after the configuration lookup, so with no MTC number a null context
        // is never reported.
        if (appContext == null) {
            AppLog.w(LOG_TAG, "createBogusContact(): " + "context is null, aborting");
            return;
        }

        String viaFragment;
        if (CommonUtils.isEmpty(via)) {
            viaFragment = appContext.getString(R.string.call_card_via_office);
        } else {
            viaFragment = appContext.getString(R.string.via) + " " + via;
        }

        String displayName;
        // Only null selects the default label; an empty name still yields a display name starting
        // with a space.
        if (name == null) {
            displayName = appContext.getString(R.string.EXTRA_FEATURE_HERO_CALL) + " " + viaFragment;
        } else {
            displayName = name + " " + viaFragment;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Operation 0 inserts the raw contact without an account. Every later insert
        // back-references its id through index 0, so it must stay first.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(
                RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME,
                null).build());

        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(
                StructuredName.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE,
                StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME,
                displayName).build());

        // add a work number for each MTC number
        for (int i = 0; i < mtcNumberArray.length; i++){
            // One work number row per configured number, stored as configured and not normalized.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.TYPE, Phone.TYPE_WORK)
                .withValue(Phone.NUMBER, mtcNumberArray[i])
                .build());
        }
        

        // The note holds MAGIC_COOKIE. deleteBogusContactsWithCookie finds bogus contacts by
        // matching DATA1, which is the note column, against it, so both must stay the same text.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(
                Note.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                .withValue(Note.NOTE, MAGIC_COOKIE).build());

        try {
            ContentResolver resolver = appContext.getContentResolver();
            // Results line up with ops, so results[0] belongs to the raw contact insert.
            ContentProviderResult[] results = resolver.applyBatch(
                    ContactsContract.AUTHORITY, ops);

            // parse the ID from the resulting URI
            if (results == null || results.length <= 0 || results[0] == null || results[0].uri == null) {
                AppLog.w(LOG_TAG, "batch result is null or empty!");
            } else {
                try {
                    // Takes the trailing id segment, e.g. ".../raw_contacts/42" gives 42.
                    bogusContactId = ContentUris.parseId(results[0].uri);
                } catch (Exception e1) {
                    CommonUtils.logError(LOG_TAG, "Exception while parsing bogus contact URI: ", e1);
                }
            }

            // parsing didn't work: try to get the contact id "the long way"
            if (bogusContactId == -1) {
                // Matches the display name and only the first MTC number as LIKE patterns. The
                // loop keeps the RAW_CONTACT_ID of the last matching row.
                AppLog.d(LOG_TAG, "ID not found in result URI, querying database...");
                // generate selection string
                String selection = Data.DISPLAY_NAME + " LIKE ?" + " AND " + Phone.NUMBER
                    + " LIKE ?";
                String[] selectionArgs = new String[] { displayName, mtcNumberArray[0] };

                // query all data according to selection
                Cursor cursor = resolver.query(Data.CONTENT_URI, null, selection, selectionArgs, null);

                // take the raw contact id of the matching entry
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        bogusContactId = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                    }
                }
                cursor.close();
            } else {
                AppLog.d(LOG_TAG, "ID found in result URI: " + bogusContactId);
            }

            // -1 still means not found. Nothing is stored then, so a later delete falls back to
            // the cookie scan.
            if (bogusContactId == -1) {
                AppLog.w(LOG_TAG, MCClient.LOG_PREFIX + " - " + "Creating bogus contact failed: not found after creation");
            } else {
                // store id in preferences for easy deletion
                Editor sharedEditor = PreferenceManager.getDefaultSharedPreferences(appContext)
                        .edit();
                // commit() writes synchronously, so the id is persisted before this method
                // returns.
                sharedEditor.putLong(BOGUS_CONTACT_ID_KEY, bogusContactId);
                sharedEditor.commit();

                AppLog.i(LOG_TAG, MCClient.LOG_PREFIX + " - " + "Bogus contact created with name: " + displayName + "; "
                        + "numbers: " + mtcNumbers + "; " + "id: " + bogusContactId);
            }
        } catch (Exception e) {
            // Any failure here is only logged; the refresh below still runs.
            CommonUtils.logError(LOG_TAG, MCClient.LOG_PREFIX + " - " + "Creating bogus contact failed with exception: ",
                    e);
        }

        // refresh contacts
        ContactsHandler.setRefreshed(false);

        AppLog.d(LOG_TAG, "createBogusContact() end");
    }

    /**
     * Deletes all "bogus" contacts with the magic cookie.
     *
     * @param context the application context
     */
    public static synchronized void deleteAllBogusContacts(Context context) {
        // The stored id preference is left in place; only deleteCurrentBogusContact removes it.
        AppLog.d(LOG_TAG, "deleteAllBogusContacts() start");

        // delete all bogus contacts with the magic cookie
        deleteBogusContactsWithCookie(context);

        // refresh contacts
        ContactsHandler.setRefreshed(false);

        AppLog.d(LOG_TAG, "deleteAllBogusContacts() end");
    }

    /**
     * Creates a "MTC call pending" bogus contact for the MTC number.
     * Does not provide any parameters to the sub-method; provides just the context.
     *
     * @param appContext the application context
     */
    public static synchronized void createMtcBogusContact(Context appContext) {
        // Null name and via give the default call label plus the office via text.
        AppLog.d(LOG_TAG, "createMTCBogusContact() start");

        // call sub-method
        createBogusContact(appContext, null, null);

        // refresh contacts
        ContactsHandler.setRefreshed(false);

        AppLog.d(LOG_TAG, "createMTCBogusContact() end");
    }

    /**
     * Identifies if any existing contact already uses one of the MTC numbers.
     * The user is alerted once for every matching contact.
     *
     * @param context application context
     * @return true if at least one contact with an MTC number was found
     */
    public static boolean isBogusContactExisting(Context context) {
        boolean bContactExits = false;
        Cursor phones;
        Set forbiddenNumberSet     = getMtcNumberSet();
        // Contact ids already alerted during this call, so each contact is alerted once even when
        // it matches several MTC numbers.
        Set alreadyHasNotification = new HashSet();
        //not configured: return false
        if(forbiddenNumberSet == null) return false;
        //configured: check if the number appears already as a contact
        Iterator forbiddenNumberSetIter = forbiddenNumberSet.iterator();
        while (forbiddenNumberSetIter.hasNext()){
            String mtcNumber = (String) forbiddenNumberSetIter.next();
            // The number is URI-encoded so a leading '+' survives as a path segment.
            Uri lookupUri = Uri.withAppendedPath(
                    PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mtcNumber));

            String[] mProjection = new String[] {
                PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup.NUMBER,
            };
            // look for the MTC number within the stored numbers
            String selection =  Phone.NUMBER + " like '%" + mtcNumber + "%'" ;
            phones = context.getContentResolver().query(lookupUri, mProjection, selection, null, null);
            int phoneCount = phones.getCount();
            AppLog.d("isBugosContactExit", "MTC number: " + mtcNumber + " has a list of length: " + phoneCount );
            if (phoneCount < 1) {
                AppLog.d("isBugosContactExit", "length < 1, return;");
                phones.close();
                continue;
            }
            phones.moveToFirst();
            for (int i = 0; i < phoneCount; i++) {
                boolean isForbidden = false;
                String contactId = phones.getString(phones.getColumnIndex(PhoneLookup._ID));
                String contactDisplayName = phones.getString(phones.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                // Normalized the same way as the MTC numbers so the exact comparison below can
                // match.
                String contactNumber = CommonUtils.normalizeNumber(phones.getString(phones.getColumnIndex(PhoneLookup.NUMBER)));
                AppLog.d("isBugosContactExit", "Started uploadcontactphoto: Contact Found @ " + mtcNumber);
                AppLog.d("isBugosContactExit", "Started uploadcontactphoto: Contact number  = " + contactNumber);
                AppLog.d("isBugosContactExit", "Started uploadcontactphoto: Contact name  = " + contactDisplayName);
                AppLog.d("isBugosContactExit", "Started uploadcontactphoto: Contact id    = " + contactId);
                if (mtcNumber.equalsIgnoreCase(contactNumber)) {
                    isForbidden = true;
                    AppLog.d("isBugosContactExit", "found MTC contact;" + contactNumber);
                }
                else{
                    String strLocalSuffix = null;
                    if (mtcNumber.startsWith("+")){
                        // Drops the first four characters, e.g. "+491701234567" gives "701234567".
                        strLocalSuffix = mtcNumber.substring(4);
                        AppLog.d("isBugosContactExit", "MTC number starts with +; use the substring: " + strLocalSuffix);
                    }else if (mtcNumber.startsWith("0")){
                        // Strips all leading zeros, e.g. "00301234567" gives "301234567".
                        strLocalSuffix = mtcNumber.substring(1);
                        while(strLocalSuffix.startsWith("0")) strLocalSuffix = strLocalSuffix.substring(1);
                        AppLog.d("isBugosContactExit", "MTC number starts with 0; use the substring: " + strLocalSuffix);
                    }
                    // A suffix shorter than 7 characters never matches, and the contact number
                    // must be at least as long as the suffix.
                    if(CommonUtils.isNotEmpty(strLocalSuffix) && strLocalSuffix.length() >= 7
                            && CommonUtils.isNotEmpty(contactNumber)          
                            && contactNumber.length() >= strLocalSuffix.length()){
                        // Matches when the contact number ends with the suffix, e.g. suffix
                        // "301234567" matches "+49301234567".
                        if(strLocalSuffix.equalsIgnoreCase(contactNumber.substring(contactNumber.length() - strLocalSuffix.length()))) {
                            isForbidden = true;
                            AppLog.d("isBugosContactExit", contactNumber + " number sub string: " + contactNumber.substring(contactNumber.length() - strLocalSuffix.length()));
                        }    
                    }
                }
                // Alerts go through MCClient.getInstance() and a main-looper handler.
                if(isForbidden && (!alreadyHasNotification.contains(contactId))){
                    CommonUtils.showAlert(MCClient.getInstance(),
                            String.format(context.getResources().getString(R.string.bogus_contact_alert), contactDisplayName, contactNumber),
                            new Handler(Looper.getMainLooper()));
                    alreadyHasNotification.add(contactId);
                }
                phones.moveToNext();
                //if I found it at least one time: switch the flag to true
                if(isForbidden) bContactExits = true;
            }
            phones.close();
        }
        return bContactExits;
    }

    // -------------------- private methods --------------------

    /**
     * Delete all bogus contacts according to their magic cookie.
     *
     * @param context application context
     */
    private static synchronized void deleteBogusContactsWithCookie(Context context) {
        AppLog.d(LOG_TAG, "deleteBogusContactsWithCookie() start");

        if (context == null) {
            AppLog.w(LOG_TAG, "deleteBogusContactsWithCookie(): " + "provided context is null, aborting...");
            return;
        }

        // search the database for contacts containing a data entry with the value: MAGIC_COOKIE
        // generate selection string
        String selection = Data.DATA1 + " LIKE '" + MAGIC_COOKIE + "'";

        // query all data according to selection
        Cursor cursor = null;
        try {
            // The marker has no wildcards, so this matches DATA1 equal to it (LIKE ignores ASCII
            // case) in rows of any mimetype.
            cursor = context.getContentResolver().query(Data.CONTENT_URI, null, selection, null, null);
        } catch (Exception e) {
            // On failure the cursor stays null and nothing is deleted.
            CommonUtils.logError(LOG_TAG, e);
        }

        // generate the list of ids
        ArrayList<Long> ids = new ArrayList<Long>();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                // A raw contact can have several matching rows; each id is kept once.
                long id = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // delete all contacts, if any
        if (!ids.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // One builder per id: an operation that build() gives shares its builder's selection
            // arguments (Android 11 and later), so a reused builder gives every delete the last id.
            for (long id : ids) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(RawContacts.CONTENT_URI);
                builder.withSelection(RawContacts._ID + "=?", new String[] { String.valueOf(id) });
                operations.add(builder.build());
            }

            // delete data
            try {
                ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                                                                                          operations);

                if (results[0].count == 0) {
                    AppLog.w(LOG_TAG, MCClient.LOG_PREFIX + " - "
                             + "Deleting bogus contacts with magic cookie failed!");
                } else {
                    AppLog.i(LOG_TAG, MCClient.LOG_PREFIX + " - "
                             + "Bogus contacts with magic cookie deleted!");
                }
            } catch (Exception e) {
                CommonUtils.logError(LOG_TAG, MCClient.LOG_PREFIX + " - "
                                     + "Deleting bogus contact with magic cookie failed with exception: ", e);
            }
        }

        AppLog.d(LOG_TAG, "deleteBogusContactsWithCookie() end");
    }

    /**
     * Delete the last created bogus contact, whose id is stored
     * in the preferences. The stored id is cleared afterwards.
     *
     * @param context application context
     * @return true if the contact has been deleted successfully
     */
    private static synchronized boolean deleteCurrentBogusContact(Context context) {
        AppLog.d(LOG_TAG, "deleteCurrentBogusContact() start");

        if (context == null) {
            AppLog.w(LOG_TAG, "deleteCurrentBogusContact(): " + "provided context is null, aborting...");
            return false;
        }

        // result value, initialised with false
        boolean result = false;

        // get last id according to preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no id is stored.
        long bogusId = sharedPrefs.getLong(BOGUS_CONTACT_ID_KEY, -1);

        // no value found: do nothing
        if (bogusId != -1) {
            // check if contact exists
            Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, null,
                    RawContacts._ID + " = '" + bogusId + "'", null, null);

            // erase contact if found
            if (cursor != null && cursor.getCount() > 0) {

                // The delete is built only after the id was found in RawContacts.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(RawContacts.CONTENT_URI);

                builder.withSelection(RawContacts._ID + " = ?",
                        new String[] { String.valueOf(bogusId) });
                ops.add(builder.build());

                try {
                    ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                                                                                              ops);
                    if (results[0].count == 0) {
                        AppLog.w(LOG_TAG, MCClient.LOG_PREFIX + " - "
                                 + "Deleting bogus contact failed with id " + bogusId + "!");
                        result = false;
                    } else {
                        result = true;
                        AppLog.i(LOG_TAG, MCClient.LOG_PREFIX + " - "
                                 + "Bogus contact deleted with id: " + bogusId);
                    }
                } catch (Exception e) {
                    CommonUtils.logError(LOG_TAG, MCClient.LOG_PREFIX + " - "
                                         + "Deleting bogus contact with id " + bogusId + " failed with exception: ", e);
                }
            } else {
                AppLog.d(LOG_TAG, MCClient.LOG_PREFIX + " - " + "No bogus contact found with id " + bogusId + "!");
            }
            if (cursor != null) {
                cursor.close();
            }

            // clear preferences
            Editor sharedEditor = sharedPrefs.edit();
            // The stored id is removed whatever the outcome, so the next call returns false and
            // the caller falls back to the cookie scan.
            sharedEditor.remove(BOGUS_CONTACT_ID_KEY);
            sharedEditor.commit();
        }

        AppLog.d(LOG_TAG, "deleteCurrentBogusContact() end");

        // False for null context, no stored id, contact not found, zero rows deleted, or
        // exception.
        return result;
    }

}

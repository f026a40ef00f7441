package com.jalreto.mcclient.contacts;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ContactData;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * contains methods for dealing with favorites entries in the database. The
 * list of favorites holds 'FAVORITES_LIMIT' entries. This class works on a
 * single database, that is released on a call to 'close()'.
 */
public final class FavoritesDbHandler {
    private static final String LOG_TAG = "FavoritesDbHandler";

    /**
     * table and column names
     */
    public static final String TABLE_NAME = "favorites";
    public static final String ID_COLUMN = BaseColumns._ID;
    public static final String PARENT_ID_COLUMN = "parent_id";
    public static final String POSITION_COLUMN = "position";
    public static final String EMPTY_CONTACT_COLUMN = "empty_contact";
    public static final String ALTERNATE_ID_COLUMN = "alternate_id";
    public static final String FULL_NAME_COLUMN = "full_name";
    public static final String NAME_COLUMN = "name";
    public static final String NUMBER_OTHER_COLUMN = "number_other";
    public static final String NUMBER_CELL_COLUMN = "number_cell";
    public static final String NUMBER_HOME_COLUMN = "number_home";
    public static final String NUMBER_WORK_COLUMN = "number_work";
    public static final String NUMBER_FAX_COLUMN = "number_fax";
    public static final String PRESENCE_ID_COLUMN = "presence_id";
    public static final String VIDEO_COLUMN = "video";
    public static final String ORGANIZATION_COLUMN = "organization";
    public static final String JOB_TITLE_COLUMN = "job_title";
    public static final String WEBSITE_COLUMN = "website";
    public static final String POSTAL_ADDRESS_COLUMN = "postal_address";

    // if a contact has split set to 1, then it is split into
    // multiple rows: the parent (PARENT_ID = 0) holds the first
    // numbers, every child row holds the next numbers and has the
    // parent's ID as PARENT_ID.
    public static final String SPLIT_COLUMN = "split";

    /**
     * Used as the initial capacity and as the padding length in loadAllEntries. Nothing in this
     * class limits how many entries are saved.
     */
    public static final int FAVORITES_LIMIT = 12;

    /**
     * the sql statement for creating the favorites table
     */
    public static final String CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
        + ID_COLUMN + " integer primary key autoincrement, "
        + PARENT_ID_COLUMN + " integer, "
        + POSITION_COLUMN + " integer not null, "
        + EMPTY_CONTACT_COLUMN + " integer not null, "
        + ALTERNATE_ID_COLUMN + " integer, "
        + FULL_NAME_COLUMN + " text not null, "
        + NAME_COLUMN + " text not null, "
        + NUMBER_OTHER_COLUMN + " text, "
        + NUMBER_CELL_COLUMN + " text, "
        + NUMBER_HOME_COLUMN + " text, "
        + NUMBER_WORK_COLUMN + " text, "
        + NUMBER_FAX_COLUMN + " text, "
        + PRESENCE_ID_COLUMN + " text, "
        + VIDEO_COLUMN + " text, "
        + ORGANIZATION_COLUMN + " text, "
        + JOB_TITLE_COLUMN + " text, "
        + WEBSITE_COLUMN + " text, "
        + POSTAL_ADDRESS_COLUMN + " text, "
        + SPLIT_COLUMN + " integer not null);"
        + " ";

    private final Context appContext;

    /**
     * storage for the database
     */
    private SQLiteDatabase database;

    /**
     * application singleton
     */
    private static FavoritesDbHandler instance;

    /**
     * constructor not reachable - use the singleton
     */
    private FavoritesDbHandler(Context applicationContext) {
        appContext = applicationContext;

        DatabaseHelper helper = DatabaseHelper.getInstance(appContext);
        // The writable database is opened as soon as the singleton is created, not on first use.
        database = helper.getWritableDatabase();
    }

    /**
     * @return static instance of the favorites handler. If it doesn't exist,
     *         then it will be created
     */
    public static synchronized FavoritesDbHandler getInstance(Context applicationContext) {
        if (instance == null) {
            // The context of the first call is the one kept. Contexts passed to later calls are
            // ignored until close().
            instance = new FavoritesDbHandler(applicationContext);
        }
        return instance;
    }

    /**
     * close the database and invalidate the handler
     */
    public static synchronized void close() {
        // Only drops the singleton reference. A handler still held elsewhere keeps its context and
        // reopens the database on its next call through ensureDatabaseOpen().
        if (instance != null) {
            DatabaseHelper.close();

            instance = null;
        }
    }

    /**
     * index is the list index to store. When the list is null or too short, nothing is put, and
     * the column stays NULL in that row.
     */
    private static void putListValue(ContentValues multiTypeContactValues, String column,
            List<String> list, int index) {
        // NOTE - list can be null in some cases
        if (list != null && list.size() > index) {
            multiTypeContactValues.put(column, list.get(index));
        }
    }

    private static boolean needsSplit(ContactData data) {

        // A contact is split into several rows when any of these lists has multiple elements,
        // according to CommonUtils.hasMultipleElements. Fax numbers are not checked here.
        if (CommonUtils.hasMultipleElements(data.getOtherNumbers())
            || CommonUtils.hasMultipleElements(data.getCellNumbers())
            || CommonUtils.hasMultipleElements(data.getHomeNumbers())
            || CommonUtils.hasMultipleElements(data.getWorkNumbers())
            || CommonUtils.hasMultipleElements(data.getPresenceIds())) {

            return true;
        } else {
            return false;
        }
    }

    private static int getMaxNumberCount(ContactData data) {
        int maxNumbers = 0;
        if (data.getOtherNumbers() != null) {
            maxNumbers = data.getOtherNumbers().size();
        }
        if (data.getCellNumbers() != null && data.getCellNumbers().size() > maxNumbers) {
            maxNumbers = data.getCellNumbers().size();
        }
        if (data.getHomeNumbers() != null && data.getHomeNumbers().size() > maxNumbers) {
            maxNumbers = data.getHomeNumbers().size();
        }
        if (data.getWorkNumbers() != null && data.getWorkNumbers().size() > maxNumbers) {
            maxNumbers = data.getWorkNumbers().size();
        }
        if (data.getPresenceIds() != null && data.getPresenceIds().size() > maxNumbers) {
            maxNumbers = data.getPresenceIds().size();
        }
        return maxNumbers;
    }

    private long insertValues(ContentValues multiTypeContactValues) {
        long index;
        if (ensureDatabaseOpen()) {
            // SQLiteDatabase.insert returns -1 on failure, the same value used here for a closed
            // database. Callers only need to check one value.
            index = database.insert(TABLE_NAME, null, multiTypeContactValues);
            if (index == -1) {
                AppLog.error(LOG_TAG, "failed to add entry to the database");
            }
        } else {
            AppLog.error(LOG_TAG, "addEntry() - error: database is closed");
            index = -1;
        }
        return index;
    }

    private long insertContact(ContactData data, int position, boolean isEmptyContact,
            long alternateId) {

        long index = -1;

        // A null contact writes nothing and returns -1.
        if (data != null) {
            // allocate enough space to hold all available data of the contact
            ContentValues multiTypeContactValues = new ContentValues(16);

            boolean split = needsSplit(data);

            // add data that relates to multi-type contacts - the parent row
            // should hold alot of information for later displaying it at the
            // favorites widget
            multiTypeContactValues.put(POSITION_COLUMN, position);
            // Stored as 1 or 0. loadAllEntries treats exactly 1 as an empty slot.
            multiTypeContactValues.put(EMPTY_CONTACT_COLUMN, isEmptyContact ? 1 : 0);
            multiTypeContactValues.put(ALTERNATE_ID_COLUMN, alternateId);

            // data that is likely to appear in every contact
            multiTypeContactValues.put(FULL_NAME_COLUMN, data.getFullName());
            multiTypeContactValues.put(NAME_COLUMN, data.getName());
            multiTypeContactValues.put(VIDEO_COLUMN, data.getVideo());
            multiTypeContactValues.put(ORGANIZATION_COLUMN, data.getOrganization());
            multiTypeContactValues.put(JOB_TITLE_COLUMN, data.getJobTitle());
            multiTypeContactValues.put(POSTAL_ADDRESS_COLUMN, data.getPostalAddress());
            // The same split flag goes to the parent and to every child row, because each row is
            // built from this shared set of values.
            multiTypeContactValues.put(SPLIT_COLUMN, split ? 1 : 0);

            // create the parent row of the contact - will affect the calculated
            // data the parent will contain
            ContentValues parentContactValues = new ContentValues(multiTypeContactValues);

            // add the numbers and presence fields - empty fields will not be
            // written to the database as they are optional
            putListValue(parentContactValues, NUMBER_OTHER_COLUMN, data.getOtherNumbers(), 0);
            putListValue(parentContactValues, NUMBER_CELL_COLUMN, data.getCellNumbers(), 0);
            putListValue(parentContactValues, NUMBER_HOME_COLUMN, data.getHomeNumbers(), 0);
            putListValue(parentContactValues, NUMBER_WORK_COLUMN, data.getWorkNumbers(), 0);
            putListValue(parentContactValues, NUMBER_FAX_COLUMN, data.getFaxNumbers(), 0);
            putListValue(parentContactValues, PRESENCE_ID_COLUMN, data.getPresenceIds(), 0);

            // PARENT_ID 0 marks a parent row. loadAllEntries relies on this to tell parents from
            // children.
            parentContactValues.put(PARENT_ID_COLUMN, 0);

            index = insertValues(parentContactValues);

            // if the contact is split and the parent wasn't written
            // successfully, then there is no point in writing the
            // children
            if (split && index != -1) {

                // Fax numbers do not count toward the child count, so a fax number at index i is
                // stored only if some other list also reaches index i. Example: cell numbers 3,
                // work numbers 1, presence IDs 2 gives 3, so 2 children at indexes 1 and 2, with
                // NUMBER_WORK left NULL in both.
                int children = getMaxNumberCount(data);
                // Example: a longest list of 3 gives 2 children, holding index 1 and index 2 of
                // each list.
                children--; // the parent has the 1st numbers combo listed

                // add the children's details to the database
                for (int i = 1; i <= children; i++) {
                    ContentValues childContactValues = new ContentValues(
                            multiTypeContactValues);

                    // add the numbers and presence fields
                    putListValue(childContactValues, NUMBER_OTHER_COLUMN, data.getOtherNumbers(), i);
                    putListValue(childContactValues, NUMBER_CELL_COLUMN, data.getCellNumbers(), i);
                    putListValue(childContactValues, NUMBER_HOME_COLUMN, data.getHomeNumbers(), i);
                    putListValue(childContactValues, NUMBER_WORK_COLUMN, data.getWorkNumbers(), i);
                    putListValue(childContactValues, NUMBER_FAX_COLUMN, data.getFaxNumbers(), i);
                    putListValue(childContactValues, PRESENCE_ID_COLUMN, data.getPresenceIds(), i);

                    // update the child's parent
                    childContactValues.put(PARENT_ID_COLUMN, index);

                    insertValues(childContactValues);
                }
            }
        }

        return index;
    }

    /**
     * check if a database entry exists with the presence ID as presence, and
     * return it's ID on success
     * 
     * @param presence
     *            string to be compared with the other row in the database.
     *            comparison is done on the PRESENCE_ID column
     * @param wholeString
     *            true to compare the whole string, false to compare only the
     *            beginning of the presence IDs
     * @return the ID of the entry with the number as presence, 0 means not
     *         found
     */
    private long getIdFromPresence(String presence, boolean wholeString) {

        long id = 0;
        if (CommonUtils.isNotEmpty(presence)) {
            if (ensureDatabaseOpen()) {

                String[] columns = new String[] { ID_COLUMN };

                // if the presence contains the domain, then query for the whole
                // string, otherwise compare it with presence ids of the
                // database entries
                String selection;
                String[] selectionArgs;
                if (wholeString) {
                    selection = PRESENCE_ID_COLUMN + " = ?";
                    selectionArgs = new String[] { presence };
                } else {
                    // Prefix match, so any '%' or '_' inside the presence ID also acts as a LIKE
                    // wildcard.
                    selection = PRESENCE_ID_COLUMN + " LIKE ?";
                    selectionArgs = new String[] { presence + "%" };
                }

                try {
                    Cursor c = database.query(TABLE_NAME, columns, selection, selectionArgs, null,
                            null, NAME_COLUMN + " ASC");

                    if (c != null) {
                        // Rows are ordered by name, so when several rows match, the ID of the
                        // first by name is returned. 0 means not found, since autoincrement IDs
                        // start at 1.
                        if (c.moveToFirst()) {
                            id = c.getLong(0);
                        }
                        c.close();
                    }
                } catch (Exception ex) {
                    CommonUtils.logException(LOG_TAG, "getIdFromEmail() - Exception occurred: ", ex);
                }
            } else {
                AppLog.error(LOG_TAG, "getDisplayNameWithEmail() - error: database is closed");
            }
        }

        return id;
    }

    /**
     * find the favorite whose presence ID or number matches the given string
     * 
     * @param address
     *            presence ID or number to look for
     * @return the matching favorite, or the original contact if the favorite
     *         refers to one; null if nothing was found
     */
    private Contact findEntry(String address) {
        long id;
        // Lookup order with a domain: exact presence ID, then number with the domain stripped,
        // then presence ID prefix. Without a domain there is no exact presence match: number
        // first, then prefix.
        if (CommonUtils.containsDomain(address)) {
            id = getIdFromPresence(address, true);
            if (id == 0) {
                id = getIdFromNumber(address);
                if (id == 0) {
                    id = getIdFromPresence(address, false);
                }
            }
        } else {
            id = getIdFromNumber(address);
            if (id == 0) {
                id = getIdFromPresence(address, false);
            }
        }

        Contact entry;
        if (id != 0) {
            entry = loadEntry(id);
            // resolve the favorite from the original contact if it has one
            if (entry.getAlternateId() > 0) {
                entry = ContactsHandler.findContactById(entry.getAlternateId());
            }
        } else {
            entry = null;
        }
        return entry;
    }

    /**
     * check if a contact exists with the number, and return it's ID on
     * success
     * 
     * @param number
     *            string to be compared with the row in the database.
     *            comparison is done on the work, cell, home and other number
     *            columns. Might have a '@' and the domain at the end of it -
     *            these characters will be stripped
     * @return the ID of the entry with the number, 0 means not found
     */
    private long getIdFromNumber(String number) {
        long id = 0;

        if (CommonUtils.isNotEmpty(number)) {

            // strip from the presence id and the domain name
            if (number.contains("@")) {
                // Everything from the first '@' on is dropped, so only the part before the domain
                // is compared. The fax column is not searched.
                number = number.substring(0, number.indexOf("@"));
            }

            if (ensureDatabaseOpen()) {

                String[] columns = new String[] { ID_COLUMN };
                String selection = NUMBER_WORK_COLUMN + " = ?" + " OR "
                        + NUMBER_CELL_COLUMN + " = ?" + " OR "
                        + NUMBER_HOME_COLUMN + " = ?" + " OR "
                        + NUMBER_OTHER_COLUMN + " = ?";
                String[] selectionArgs = new String[] { number, number, number, number };

                Cursor c;
                try {
                    c = database.query(TABLE_NAME, columns, selection, selectionArgs, null, null,
                            NAME_COLUMN + " ASC");

                    if (c != null) {
                        if (c.moveToFirst()) {
                            id = c.getLong(0);
                        }
                        c.close();
                    }
                } catch (Exception ex) {
                    CommonUtils.logException(LOG_TAG, "getIdFromNumber() - Exception occurred: ", ex);
                }
            } else {
                AppLog.error(LOG_TAG, "getIdFromNumber() - error: database is closed");
            }
        }
        return id;
    }

    /**
     * reopens the database if it was closed
     * 
     * @return false if the database was closed and couldn't be reopened,
     *         otherwise true
     */
    private boolean ensureDatabaseOpen() {

        boolean isOpen = true;

        // Reopens only when a database is held and has been closed. The helper is closed first, so
        // a new writable database is obtained from a fresh helper.
        if (database != null && !database.isOpen() && appContext != null) {
            AppLog.warn(LOG_TAG, "databaseOpen() - database closed - reopening the database");
            DatabaseHelper.close();
            DatabaseHelper helper = DatabaseHelper.getInstance(appContext);
            database = helper.getWritableDatabase();

            isOpen = database != null && database.isOpen();
        }
        return isOpen;
    }

    /**
     * @return the number of entries in the favorites database, 0 if the
     *         database is closed
     */
    private long getFavoritesCount() {

        long favCount;
        if (ensureDatabaseOpen()) {
            // Counts rows, not favorites: a favorite split into 3 rows counts 3.
            SQLiteStatement stmt = database.compileStatement("SELECT COUNT(*) FROM "
                    + TABLE_NAME);
            favCount = stmt.simpleQueryForLong();

        } else {
            AppLog.error(LOG_TAG, "getFavoritesSize() - error: database is closed");
            favCount = 0;
        }
        return favCount;
    }

    /**
     * @param id
     *            of the database entry
     * @return the favorite in the database with this ID, null if no favorite
     *         was found with this ID
     */
    protected final Contact loadEntry(long id) {
        Contact foundFavorite = null;

        if (ensureDatabaseOpen()) {
            String[] columns = new String[] { ALTERNATE_ID_COLUMN, FULL_NAME_COLUMN,
                    NAME_COLUMN, NUMBER_OTHER_COLUMN, NUMBER_CELL_COLUMN,
                    NUMBER_HOME_COLUMN, NUMBER_WORK_COLUMN, NUMBER_FAX_COLUMN,
                    PRESENCE_ID_COLUMN, VIDEO_COLUMN, ORGANIZATION_COLUMN,
                    JOB_TITLE_COLUMN, WEBSITE_COLUMN, POSTAL_ADDRESS_COLUMN, };

            // a contact is either a parent, which ID is ID, column or a child,
            // which parent ID is the parent's ID
            String selection = ID_COLUMN + " = " + id + " OR " + PARENT_ID_COLUMN + " = "
                    + id;
            Cursor cursor = database.query(TABLE_NAME, columns, selection, null, null,
                    null, NAME_COLUMN + " ASC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    // get column indexes from the cursor
                    int alternateId = cursor.getColumnIndex(ALTERNATE_ID_COLUMN);
                    int fullNameId = cursor.getColumnIndex(FULL_NAME_COLUMN);
                    int nameId = cursor.getColumnIndex(NAME_COLUMN);
                    int otherNumberId = cursor.getColumnIndex(NUMBER_OTHER_COLUMN);
                    int cellNumberId = cursor.getColumnIndex(NUMBER_CELL_COLUMN);
                    int homeNumberId = cursor.getColumnIndex(NUMBER_HOME_COLUMN);
                    int workNumberId = cursor.getColumnIndex(NUMBER_WORK_COLUMN);
                    int faxId = cursor.getColumnIndex(NUMBER_FAX_COLUMN);
                    int emailsId = cursor.getColumnIndex(PRESENCE_ID_COLUMN);
                    int videoId = cursor.getColumnIndex(VIDEO_COLUMN);
                    int organizationId = cursor.getColumnIndex(ORGANIZATION_COLUMN);
                    int jobTitleId = cursor.getColumnIndex(JOB_TITLE_COLUMN);
                    // currently not used
                    cursor.getColumnIndex(WEBSITE_COLUMN);
                    int postalAddressId = cursor.getColumnIndex(POSTAL_ADDRESS_COLUMN);

                    ContactData favoriteData = new ContactData(
                            cursor.getString(fullNameId),
                            cursor.getString(nameId));
                    favoriteData.setOrganization(cursor.getString(organizationId));
                    favoriteData.setJobTitle(cursor.getString(jobTitleId));
                    favoriteData.setPostalAddress(cursor.getString(postalAddressId));

                    favoriteData.setVideo(cursor.getString(videoId));

                    // since all rows (whether they are the parent or the
                    // children) hold the same values for these
                    foundFavorite = new Contact(ContactOrigin.FAVORITE, favoriteData, id);
                    foundFavorite.setAlternateId(cursor.getLong(alternateId));

                    // Numbers and presence IDs are appended from every row of the contact, so a
                    // split contact gets back all the entries written at each index.
                    do {
                        // collect all the numbers from all parts of the
                        // contact
                        favoriteData.addOtherNumber(cursor.getString(otherNumberId));
                        favoriteData.addCellNumber(cursor.getString(cellNumberId));
                        favoriteData.addHomeNumber(cursor.getString(homeNumberId));
                        favoriteData.addWorkNumber(cursor.getString(workNumberId));
                        favoriteData.addFaxNumber(cursor.getString(faxId));

                        favoriteData.addPresenceId(cursor.getString(emailsId));

                    } while (cursor.moveToNext());

                    foundFavorite.updateNumbers();
                }
                cursor.close();

            } else {
                AppLog.debug(
                        LOG_TAG,
                        "cursor = null or cursor is empty. returning null. cursor="
                                + cursor);
            }
        } else {
            AppLog.error(LOG_TAG, "loadEntry() - error: database is closed");
        }

        return foundFavorite;
    }

    /**
     * add multiple favorite entries to the database and cache their
     * thumbnails - the entries are written in one transaction, replacing all
     * previous favorites
     * 
     * @param entries
     *            list of contacts to be added to the database
     * @return true on success
     */
    public final synchronized boolean saveAllEntries(List entries, Context context) {

        boolean saveSuccessful = false;

        if (ensureDatabaseOpen()) {

            try {
                AppLog.debug(LOG_TAG, "saving all favorites - size=" + entries.size());

                // Thumbnails are cached before the transaction starts, so a failure here happens
                // before anything is deleted, and the finally block has no transaction to end.
                for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                    Contact entry = (Contact) iterator.next();
                    if (entry != null) {
                        // cache each entry's thumbnail
                        entry.cacheThumbnail(context);
                    }
                }

                saveSuccessful = true;
                long index;

                // Deleting the old favorites and inserting the new ones happen in one transaction.
                // An exception skips setTransactionSuccessful, so endTransaction rolls back and
                // the previous favorites stay. A failed insert returns -1 without throwing, so the
                // transaction still commits and only the return value becomes false.
                database.beginTransaction();

                deleteAllEntries();

                for (int i = 0; i < entries.size(); i++) {
                    Contact entry = (Contact) entries.get(i);

                    // A null slot is replaced by an empty Contact, so it goes through the same
                    // validity check as every other entry.
                    if (entry == null) {
                        entry = new Contact();
                    }
                    // Position is the list index i, so skipping an invalid entry leaves a gap in
                    // positions. Later entries still keep their place.
                    if (entry.isValid()) {

                        index = insertContact(entry.getContactData(), i,
                                entry.getOrigin().equals(ContactOrigin.EMPTY), entry.getAlternateId());

                        // update the favorite's ID to the one that the contact
                        // has received in the database
                        if (index == -1) {
                            saveSuccessful = false;
                        } else {
                            // On success the in-memory favorite takes the ID of its parent row, so
                            // later lookups by ID find the rows just written.
                            entry.setId(index);
                        }
                    }
                }

                database.setTransactionSuccessful();
            } catch (Exception ex) {
                saveSuccessful = false;
                CommonUtils.logException(LOG_TAG, "", ex);
            } finally {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        } else {
            AppLog.error(LOG_TAG, "addAllEntries() - error: database is closed");
        }
        return saveSuccessful;
    }

    /**
     * @return all the favorites in the database, sorted by their position,
     *         filled up with empty entries to 'FAVORITES_LIMIT' entries
     */
    @SuppressLint("UseSparseArrays")
	public final List loadAllEntries() {
        // Stays null when the database is closed or the query gives no cursor. Callers get null
        // rather than a padded list then.
        List<Contact> entries = null;

        if (ensureDatabaseOpen()) {
            String[] columns = new String[] { ID_COLUMN, PARENT_ID_COLUMN,
                    EMPTY_CONTACT_COLUMN, ALTERNATE_ID_COLUMN, FULL_NAME_COLUMN,
                    NAME_COLUMN, PRESENCE_ID_COLUMN, };

            // order by position in the database - should return a cursor
            // ordered by the favorites displayed in the widget from left to
            // right, from top to bottom
            Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null,
                    POSITION_COLUMN + " ASC");

            if (cursor != null) {

                // allocate enough space beforehand, to avoid making extra steps
                // to allocate a new array
                entries = new ArrayList<Contact>(FAVORITES_LIMIT);

                // reserve space for maximum entries to avoid extra overhead
                // while traversing results
                Map<Long, Contact> favoriteEntriesMap = new HashMap<Long, Contact>(
                        FAVORITES_LIMIT);

                if (cursor.moveToFirst()) {

                    // get column indexes from the cursor
                    int idId = cursor.getColumnIndex(ID_COLUMN);
                    int emptyId = cursor.getColumnIndex(EMPTY_CONTACT_COLUMN);
                    int alternateId = cursor.getColumnIndex(ALTERNATE_ID_COLUMN);
                    int fullNameId = cursor.getColumnIndex(FULL_NAME_COLUMN);
                    int nameId = cursor.getColumnIndex(NAME_COLUMN);
                    int emailsId = cursor.getColumnIndex(PRESENCE_ID_COLUMN);
                    int pId = cursor.getColumnIndex(PARENT_ID_COLUMN);

                    do {
                        long rowId = cursor.getLong(idId);
                        long parentId = cursor.getLong(pId);

                        Contact currEntry;

                        // Rows of one favorite share a position, so they arrive together, but the
                        // first row of a group may be either the parent or a child. The map is
                        // keyed by the parent's ID in both cases, so whichever row comes first
                        // creates the entry and the rest find it.
                        if (parentId == 0) {
                            // the current contact is the parent - use it's ID
                            currEntry = favoriteEntriesMap.get(rowId);
                        } else {
                            // the current contact is a child - use the parents
                            // ID
                            currEntry = favoriteEntriesMap.get(parentId);
                        }

                        // get the contact values from the best possible source
                        // - if a contact already exists, we use it
                        ContactData currData = null;
                        if (currEntry != null) {
                            currData = currEntry.getContactData();
                        }

                        if (cursor.getInt(emptyId) == 1) {

                            // the empty entries are created once per parent
                            // or once per childless empty entry
                            if (currEntry == null) {

                                currEntry = new Contact();

                                // store the row's id, if there is no parent -
                                // otherwise, the contact is actually a child
                                // that has it's parents' details
                                favoriteEntriesMap.put(parentId == 0 ? rowId : parentId,
                                        currEntry);

                                // add the value to the favorites' list
                                entries.add(currEntry);
                            }

                        } else { // non-empty favorite
                            long alternateUserId = cursor.getLong(alternateId);
                            // A positive alternate ID links to an original contact, and that
                            // contact's current data is used. Later rows of the same group are
                            // skipped because the entry already exists.
                            if (alternateUserId > 0) {
                                // checks if contact exists, if it does - creates
                                // a copy of it

                                if (currEntry == null) {
                                    Contact contact = ContactsHandler
                                            .findContactById(alternateUserId);

                                    // add the contact's parent id, so it's data
                                    // will always be resolved from the user's
                                    // original contact
                                    if (contact != null) {

                                        // create a copy of the favorite and
                                        // store it in the map - the map
                                        // should hold only the parent
                                        currEntry = new Contact(ContactOrigin.FAVORITE,
                                                contact.getContactData(), rowId);

                                        currEntry.setAlternateId(alternateUserId);
                                        // The thumbnail is cached with the application context
                                        // held by this handler. No context is passed in to this
                                        // method.
                                        currEntry.cacheThumbnail(appContext);

                                        // store a link to itself if there is no
                                        // parent - otherwise, store it at the
                                        // parent
                                        favoriteEntriesMap.put(
                                                parentId == 0 ? rowId : parentId,
                                                currEntry);

                                        // add only parents to the list
                                        entries.add(currEntry);

                                    } else {
                                        // the original contact was not found -
                                        // use the data stored in the favorite
                                        ContactData data = new ContactData(
                                                cursor.getString(fullNameId),
                                                cursor.getString(nameId));

                                        data.addPresenceId(cursor.getString(emailsId));

                                        currEntry = new Contact(ContactOrigin.FAVORITE,
                                                data, rowId);
                                        currEntry.setAlternateId(cursor.getLong(alternateId));

                                        // store a link to itself if there is no
                                        // parent - otherwise, store it at the
                                        // parent
                                        favoriteEntriesMap.put(
                                                parentId == 0 ? rowId : parentId,
                                                currEntry);

                                        entries.add(currEntry);
                                    }
                                }

                            } else { // platform specific contact
                                // Contacts without an alternate ID are built from the stored name
                                // and presence ID of the first row. Every later row of the group
                                // adds only its presence ID.
                                if (currData == null) {

                                    ContactData data = new ContactData(
                                            cursor.getString(fullNameId),
                                            cursor.getString(nameId));

                                    data.addPresenceId(cursor.getString(emailsId));

                                    if (currEntry == null) {
                                        currEntry = new Contact(ContactOrigin.FAVORITE,
                                                data, rowId);
                                        currEntry.setAlternateId(cursor.getLong(alternateId));

                                        // store a link to itself if there is no
                                        // parent - otherwise, store it at the
                                        // parent
                                        favoriteEntriesMap.put(
                                                parentId == 0 ? rowId : parentId,
                                                currEntry);

                                        entries.add(currEntry);
                                    }
                                } else {
                                    // add a single presence ID to the entry
                                    currData.addPresenceId(cursor.getString(emailsId));
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                    AppLog.debug(LOG_TAG, "loaded entries. returning result. length="
                            + cursor.getCount());
                }

                // in the end, make list 12 entries long by adding empty
                // contacts to it - avoids further work by adding new entries to
                // the database when they are dropped on the page
                int count = entries.size();
                for (int i = count; i < FAVORITES_LIMIT; i++) {
                    entries.add(new Contact());
                }

                cursor.close();
            } else {
                AppLog.debug(LOG_TAG,
                        "cursor = null or cursor is empty. returning null. cursor="
                                + cursor);
            }

        } else {
            AppLog.error(LOG_TAG, "loadAllEntries() - error: database is closed");
        }
        return entries;
    }

    /**
     * delete all favorites from the database
     */
    public final synchronized void deleteAllEntries() {
        if (ensureDatabaseOpen()) {
            database.delete(TABLE_NAME, null, null);
        } else {
            AppLog.error(LOG_TAG, "deleteAllEntries() - error: database is closed");
        }
    }
}

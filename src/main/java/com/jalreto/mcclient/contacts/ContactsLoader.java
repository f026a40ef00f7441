/*
 * Reads the Android contacts provider in two ways: it builds a sorted list of local contacts that
 * can be reached, and it fills in one contact's phone numbers, presence addresses, SIP addresses
 * and organization on demand. Building the list runs in a fixed order. First come the visible
 * contacts, then an index from raw contact id to contact id, then names by raw id, then the raw
 * ids that have a usable phone, email or IM row. Those raw ids are turned into contact ids to
 * filter the visible contacts. The working maps are held in fields only while the list is built,
 * and one shared loader is kept in a static field.
 */
package com.jalreto.mcclient.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.gui.settings.ContactSettings;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ContactData;
import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContactsLoader {

	private final static String LOG_TAG = "NativeContactsLoader";

	/**
	 * Created lazily by getInstance; after clearInstance the next call builds a new loader with
	 * the context it is given then.
	 */
	private static ContactsLoader instance = null;

	/**
	 * Used for its ContentResolver and for the presence and settings checks.
	 */
	private final Context context;
	/**
	 * Contacts with IN_VISIBLE_GROUP > 0, in _ID order; filled by loadVisibleContacts and set back
	 * to null at the end of loadContacts.
	 */
	private List/* <ContactRecord> */ visibleContacts;
	/**
	 * Maps a raw contact id to its ContactName; stays null when the name query returns no rows,
	 * and findBestName allows for that.
	 */
	private Map/* <Long, ContactName> */ namesByRawId;
	/**
	 * Maps a contact id to its raw contact ids, in ascending order because the raw contact query
	 * sorts by _ID.
	 */
	private Map/* <Long, ArrayList <Long>> */ rawIdsByContactId;

	/**
	 * One row per raw contact: [i][0] is the raw id and [i][1] its contact id. Unlike the maps, it
	 * is not reset after loading.
	 */
	private long[][] rawContactPairs;

	private ContactsLoader(final Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so that two threads cannot both see null and create two loaders; only the
	 * context from the creating call is kept.
	 */
	public static synchronized ContactsLoader getInstance(final Context context) {
		if (ContactsLoader.instance == null) {
			ContactsLoader.instance = new ContactsLoader(context);
		}
		return ContactsLoader.instance;
	}

	/**
	 * Picks the longest fullName among the raw contacts merged into one contact. A later raw id
	 * must be strictly longer to win, so on a tie the lower raw id is kept. Example: lengths 5, 8,
	 * 8 give the first 8-character name. A raw contact without a name row is passed over, and
	 * null is returned when none has one (namesByRawId stays null when no name rows exist).
	 */
	private ContactName findBestName(final long contactId) {
		ContactName best = null;
		// The contact id must be a key here. This holds in loadContacts, because only ids produced
		// by toContactIds from rawContactPairs reach this method, and those same pairs fill this
		// map.
		final List rawIds = (List) this.rawIdsByContactId.get(contactId);
		final Iterator iter = rawIds.iterator();
		while (iter.hasNext()) {
			final Long rawId = (Long) iter.next();
			ContactName candidate = this.namesByRawId == null ? null : (ContactName) this.namesByRawId.get(rawId);
			// The previous best stays unless this candidate exists and is strictly longer; while
			// best is still null, the first named raw contact is taken.
			if (candidate == null || best != null && best.fullName.length() >= candidate.fullName.length()) {
				candidate = best;
			}
			best = candidate;
		}
		return best;
	}

	/**
	 * Turns a set of raw ids into the set of their contact ids by scanning every pair. Several raw
	 * ids of one contact merge into one entry: for example, pairs (10,1), (11,1), (12,2) with the
	 * set {10,11} give {1}.
	 */
	private Set toContactIds(final Set set) {
		final Set contactIds = new HashSet();
		
		for (int i = 0; i < this.rawContactPairs.length; i++) {
			// The long is autoboxed to Long, which matches the Long elements the collect methods
			// put in the set.
			if (set.contains(this.rawContactPairs[i][0])) {
				contactIds.add(this.rawContactPairs[i][1]);
			}			
		}
		return contactIds;
	}

	public synchronized static void clearInstance() {
		ContactsLoader.instance = null;
	}

	
	/**
	 * Files each phone number of one contact by its type: home, mobile and work go to their own
	 * lists, work fax and other fax count as fax, home fax and pagers are dropped, and any other
	 * type goes to other numbers.
	 */
	private void loadPhoneNumbers(final ContactData contactData, final long contactId) {
		final String[] PROJECTION = { Phone.TYPE, Phone.NUMBER };
		Cursor resultCursor = null;
		try {
			final ContentResolver resolver = this.context.getContentResolver();
			// The contact id is appended to the selection as a number; only rows for this contact
			// come back.
			resultCursor = resolver.query(
					Phone.CONTENT_URI,
					PROJECTION,
					Phone.CONTACT_ID + " = " + contactId, null, null);
			if (resultCursor != null) {
				final int typeColumnNum = resultCursor.getColumnIndex(PROJECTION[0]);
				final int numColumnNum = resultCursor.getColumnIndex(PROJECTION[1]);
				if (resultCursor.moveToFirst()) {
					do {
						final int typeValue = resultCursor.getInt(typeColumnNum);
						final String number = resultCursor.getString(numColumnNum);
						switch (typeValue) {
						case Phone.TYPE_HOME:
							contactData.addHomeNumber(number);
							break;
						case Phone.TYPE_MOBILE:
							contactData.addCellNumber(number);
							break;
						case Phone.TYPE_WORK:
							contactData.addWorkNumber(number);
							break;
						case Phone.TYPE_FAX_WORK:
						case Phone.TYPE_OTHER_FAX:
							contactData.addFaxNumber(number);
							break;
						case Phone.TYPE_FAX_HOME:
						case Phone.TYPE_PAGER:
						case Phone.TYPE_WORK_PAGER:
							// we do not handle these phone types
							break;
						default:
							contactData.addOtherNumber(number);
							break;
						}
					} while (resultCursor.moveToNext());
				}
				// Closed here on the normal path; if a row read throws, the catch closes it
				// instead and the error is only logged.
				resultCursor.close();
			}
		} catch (Exception e) {
			CommonUtils.logError(LOG_TAG, "getPhoneNumbers - exception", e);
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
	}

	/**
	 * Adds presence ids to the contact data; which source is used depends on whether presence is
	 * number based.
	 */
	@SuppressLint("InlinedApi")
	private void loadEmailAndIm(final ContactData contactData, final long contactId, final boolean isMePartition) {

		// In number-based mode no provider query is made. The first work number, followed by @ and
		// the configured domain, becomes the presence id, and only when the contact's settings
		// turn presence on and a work number exists.
		if (CommonUtils.isNumberBasedPresence()) {
			if (ContactSettings.hasPresence(this.context, contactId)) {
				if (!contactData.getWorkNumbers().isEmpty()) {
					// Example: work number 1234 and domain d give the presence id 1234@d.
					contactData.addPresenceId(contactData.getWorkNumbers().get(0) + "@" + AppConfig.getDomain());
				}
			}
		}
		else {
			Cursor resultCursor = null;
			try {
				final String[] selectionArgs = { Im.CONTENT_ITEM_TYPE };
				final String[] IM_PROJECTION = { Im.DATA };
				ContentResolver resolver = this.context.getContentResolver();
				// Selects the IM rows of this contact; the MIME type is a bound argument, while
				// the id is appended.
				resultCursor = resolver.query(Data.CONTENT_URI, IM_PROJECTION,
						Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + " = " + contactId, selectionArgs, null);
				if (resultCursor != null) {
					final int imDataColumnNum = resultCursor.getColumnIndex(IM_PROJECTION[0]);
					if (resultCursor.moveToFirst()) {
						do {
							// Only IM values that contain @ become presence ids.
							if (resultCursor.getString(imDataColumnNum).contains("@")) {
								contactData.addPresenceId(resultCursor.getString(imDataColumnNum));
							}
						} while (resultCursor.moveToNext());
					}
					// Closed before the same variable is reused for the email cursor, so the catch
					// only ever has the newest cursor left to close.
					resultCursor.close();
				}

				// Emails are consulted only from Honeycomb (API 11) onward.
				if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
					final String[] EMAIL_PROJECTION = { Email.DATA };
					resolver = this.context.getContentResolver();
					resultCursor = resolver.query(
							Email.CONTENT_URI,
							EMAIL_PROJECTION,
							Email.CONTACT_ID + " = " + contactId, null, null);
					// For the me partition, every email containing @ becomes a presence id.
					// Otherwise only emails on the configured domain count, and none at all when
					// the domain is empty.
					if (isMePartition) {
						// all mail presences
						if (resultCursor != null) {
							final int emailColumnNum = resultCursor.getColumnIndex(EMAIL_PROJECTION[0]);
							if (resultCursor.moveToFirst()) {
								do {
									final String emailAddr = resultCursor.getString(emailColumnNum);
									if (emailAddr != null && emailAddr.contains("@")) {
										contactData.addPresenceId(emailAddr);
									}
								} while (resultCursor.moveToNext());
							}
						}
					} else {
						// mail presence on our domain
						final String domain = AppConfig.getDomain();
						if (CommonUtils.isNotEmpty(domain)) {
							final String suffix = "@" + domain;
							if (resultCursor != null) {
								final int emailColumnNum = resultCursor.getColumnIndex(EMAIL_PROJECTION[0]);
								if (resultCursor.moveToFirst()) {
									do {
										final String emailAddr = resultCursor.getString(emailColumnNum);
										if (emailAddr != null && emailAddr.endsWith(suffix)) {
											contactData.addPresenceId(emailAddr);
										}
									} while (resultCursor.moveToNext());
								}
							}
						}
					}
					// One close covers both branches, including the empty-domain branch that never
					// reads the cursor.
					if (resultCursor != null) {
						resultCursor.close();
					}
				}

			} catch (Exception e) {
				CommonUtils.logError(LOG_TAG, "getEmailAndPresence - exception", e);
				if (resultCursor != null) {
					resultCursor.close();
				}
			}
		}
	}

	/**
	 * Adds to the given set the raw id of every phone row except the three fax types, and returns
	 * the same set so the collectors can be chained. Pagers count here even though the detail
	 * loaders drop them.
	 */
	private Set collectPhoneRawIds(final Set phoneRawIds) {
		final String[] PHONE_PROJECTION = { Data.RAW_CONTACT_ID, Data.DATA2, Data.DATA1 };
		final String[] selectionArgs = { Phone.CONTENT_ITEM_TYPE };
		final ContentResolver resolver = this.context.getContentResolver();
		
		// There is no try block here, so a provider exception is not caught in this class and
		// propagates out of loadContacts.
		final Cursor resultCursor = resolver.query(Data.CONTENT_URI, PHONE_PROJECTION,
				Data.MIMETYPE + " = ? ", selectionArgs, null);
		if (resultCursor != null) {
			final int RawcontactIdColumnNum = resultCursor.getColumnIndex(PHONE_PROJECTION[0]);
			// DATA2 holds the phone type for phone rows.
			final int typeColumnNum = resultCursor.getColumnIndex(PHONE_PROJECTION[1]);
			if (resultCursor.moveToFirst()) {
				do {
					final int type = resultCursor.getInt(typeColumnNum);
					switch (type) {
					case Phone.TYPE_FAX_WORK:
					case Phone.TYPE_FAX_HOME:
					case Phone.TYPE_OTHER_FAX:
						// we do not consider these phone types
						break;
					default:
						phoneRawIds.add(resultCursor.getLong(RawcontactIdColumnNum));
						break;
					}
				} while (resultCursor.moveToNext());
			}
			resultCursor.close();
		}
		return phoneRawIds;
	}

	/**
	 * Adds the raw id of every email row to the given set, whatever the address, and returns the
	 * same set.
	 */
	private Set collectEmailRawIds(final Set emailRawIds) {

		final String[] EMAIL_PROJECTION = { Data.RAW_CONTACT_ID, Data.DATA1 };
		final String[] selectionArgs = { Email.CONTENT_ITEM_TYPE };
		final ContentResolver resolver = this.context.getContentResolver();
		
		final Cursor resultCursor = resolver.query(Data.CONTENT_URI, EMAIL_PROJECTION,
				Data.MIMETYPE + " = ? ", selectionArgs, null);
		if (resultCursor != null) {
			final int RawcontactIdColumnNum = resultCursor.getColumnIndex(EMAIL_PROJECTION[0]);
			if (resultCursor.moveToFirst()) {
				do {
					emailRawIds.add(resultCursor.getLong(RawcontactIdColumnNum));
				} while (resultCursor.moveToNext());
			}
			resultCursor.close();
		} else {
			AppLog.warn(LOG_TAG, "failed to create contacts email cursor");
		}
		return emailRawIds;
	}

	/**
	 * Adds the raw id of each IM row whose value is non-null and contains @, and returns the same
	 * set.
	 */
	private Set collectImRawIds(final Set imRawIds) {
		
		final String[] IM_PROJECTION = { Data.RAW_CONTACT_ID, Data.DATA1 };
		final String[] selectionArgs = { Im.CONTENT_ITEM_TYPE };
		final ContentResolver resolver = this.context.getContentResolver();
				
		final Cursor resultCursor = resolver.query(Data.CONTENT_URI, IM_PROJECTION,
				Data.MIMETYPE + " = ? ", selectionArgs, null);
		if (resultCursor != null) {
			final int rawIdColumnNum = resultCursor.getColumnIndex(IM_PROJECTION[0]);
			final int imColumnNum = resultCursor.getColumnIndex(IM_PROJECTION[1]);
			if (resultCursor.moveToFirst()) {
				do {
					final String imAddr = resultCursor.getString(imColumnNum);
					if (imAddr != null && imAddr.contains("@")) {
						imRawIds.add(resultCursor.getLong(rawIdColumnNum));
					}
				} while (resultCursor.moveToNext());
			}
			resultCursor.close();
		} else {
			AppLog.warn(LOG_TAG, "failed to create contacts im cursor");
		}
		return imRawIds;
	}

	/**
	 * Files a contact's SIP addresses into the same number lists that phones use.
	 */
	@SuppressLint("InlinedApi")
	private void loadSipAddresses(final ContactData contactData, final long contactId) {
		// sip addresses were introduced in API level 9
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {

			final String[] PROJECTION = { SipAddress.TYPE, SipAddress.SIP_ADDRESS };
			Cursor resultCursor = null;
			try {
				final ContentResolver resolver = this.context.getContentResolver();
				final String[] selectionArgs = { SipAddress.CONTENT_ITEM_TYPE };
				resultCursor = resolver.query(
						Data.CONTENT_URI,
						PROJECTION,
						Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + " = " + contactId, selectionArgs, null);
				if (resultCursor != null) {
					final int typeColumnNum = resultCursor.getColumnIndex(PROJECTION[0]);
					final int sipColumnNum = resultCursor.getColumnIndex(PROJECTION[1]);
					if (resultCursor.moveToFirst()) {
						do {
							final int typeValue = resultCursor.getInt(typeColumnNum);
							final String sipNumber = resultCursor.getString(sipColumnNum);
							// Home and work keep their lists; other, custom and any unknown type
							// go to other numbers.
							switch (typeValue) {
							case SipAddress.TYPE_HOME:
								contactData.addHomeNumber(sipNumber);
								break;
							case SipAddress.TYPE_WORK:
								contactData.addWorkNumber(sipNumber);
								break;
							case SipAddress.TYPE_OTHER:
							case SipAddress.TYPE_CUSTOM:
							default:
								contactData.addOtherNumber(sipNumber);
								break;
							}
						} while (resultCursor.moveToNext());
					}
					resultCursor.close();
				}

			} catch (final Exception e) {
				CommonUtils.logError(LOG_TAG, "getSipNumbers - exception", e);
				if (resultCursor != null) {
					resultCursor.close();
				}
			}
		}
	}

	/**
	 * Sets the organization and job title from this contact's organization rows; the values of a
	 * later row can overwrite those of an earlier one.
	 */
	private void loadOrganization(final ContactData contactData, final long contactId) {

		final String[] PROJECTION = { Organization.COMPANY, Organization.TITLE };
		Cursor resultCursor = null;
		try {
			final ContentResolver resolver = this.context.getContentResolver();
			final String[] selectionArgs = { Organization.CONTENT_ITEM_TYPE };
			resultCursor = resolver.query(
					Data.CONTENT_URI,
					PROJECTION,
					Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + " = " + contactId, selectionArgs, null);
			if (resultCursor != null) {
				final int companyColumnNum = resultCursor.getColumnIndex(PROJECTION[0]);
				final int titleColumnNum = resultCursor.getColumnIndex(PROJECTION[1]);
				if (resultCursor.moveToFirst()) {
					do {
						final String company = resultCursor.getString(companyColumnNum);
						final String title = resultCursor.getString(titleColumnNum);
						// The first row that has both a company and a title wins and ends the
						// loop. Otherwise each row overwrites the earlier values, and a row with a
						// company but no title clears the title. Example: rows ("", Eng) then (A,
						// "") end with organization A and no title.
						if (CommonUtils.isNotEmpty(company)) {
							contactData.setOrganization(company);
							if (CommonUtils.isNotEmpty(title)) {
								contactData.setJobTitle(title);
								break;
							}

							contactData.setJobTitle(null);
						} else if (CommonUtils.isNotEmpty(title)) {
							contactData.setJobTitle(title);
						}
					} while (resultCursor.moveToNext());
				}
				resultCursor.close();
			}

		} catch (final Exception e) {
			CommonUtils.logError(LOG_TAG, "getOrganization - exception", e);
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
	}

	
	/**
	 * Selects all contacts that belong to a visible group:
	 * {@link Contacts#IN_VISIBLE_GROUP} > 0
	 */
	private boolean loadVisibleContacts() {
	
		// True only when at least one visible contact was read. A null cursor or zero rows leaves
		// visibleContacts unassigned and gives false.
		boolean result = false;
		final String[] CONTACT_PROJECTION = { Contacts._ID, Contacts.DISPLAY_NAME };
		final String selection = Contacts.IN_VISIBLE_GROUP + " > ? ";
		final String[] selectionArgs = { "0" };
		final String sortOrder = Contacts._ID;
		final ContentResolver resolver = this.context.getContentResolver();
		
		final Cursor cursor = resolver.query(Contacts.CONTENT_URI, CONTACT_PROJECTION, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			final int contactCount = cursor.getCount();
			if (contactCount > 0) {
				final int idColumnIdx = cursor.getColumnIndex(CONTACT_PROJECTION[0]);
				final int nameColumnIdx = cursor.getColumnIndex(CONTACT_PROJECTION[1]);

				// Sized to the row count so the list does not need to grow.
				this.visibleContacts = new ArrayList(contactCount);
				if (cursor.moveToFirst()) {
					do {
						this.visibleContacts.add(new ContactRecord(this, cursor.getLong(idColumnIdx), cursor.getString(nameColumnIdx)));
					} while (cursor.moveToNext());
				}
				cursor.close();
				result = !visibleContacts.isEmpty();
			} else {
				cursor.close();
			}
		}
				
		return result;
	}

	/**
	 * Reads every raw contact in _ID order and fills both rawContactPairs and rawIdsByContactId.
	 * It returns false, assigning neither, on a null cursor or no rows.
	 */
	private boolean loadRawContactIndex() {
		
		final String[] RAW_CONTACT_PROJECTION = { RawContacts._ID, RawContacts.CONTACT_ID };
		
		final String sortOrder = RawContacts._ID;
		final ContentResolver resolver = this.context.getContentResolver();
		// we do not filter the raw contacts here; though this might be more efficient
		// for set searching
		final Cursor cursor = resolver.query(RawContacts.CONTENT_URI, RAW_CONTACT_PROJECTION, null, null, sortOrder);

		boolean result = false;
		if (cursor != null) {
			final int rawContactCount = cursor.getCount();
			if (rawContactCount > 0) {

				this.rawIdsByContactId = new HashMap/* <Long, ArrayList<Long>> */();

				// FIXME: use HashMap<Long, Long>
				this.rawContactPairs = new long[rawContactCount][2];

				if (cursor.moveToFirst()) {
					
					ArrayList list = null;
					
					final int idColumnIdx = cursor.getColumnIndex(RAW_CONTACT_PROJECTION[0]);
					final int contactIdColumnIdx = cursor.getColumnIndex(RAW_CONTACT_PROJECTION[1]);
					// The loop is bounded by the row count, not by the result of moveToNext, so
					// each index from 0 to count-1 is written once, starting from moveToFirst.
					for (int i = 0; i < rawContactCount; i++) {

						final long contactId = cursor.getLong(contactIdColumnIdx);
						
						this.rawContactPairs[i][0] = cursor.getLong(idColumnIdx);
						this.rawContactPairs[i][1] = contactId;
						
						// Because rows come in _ID order, each contact's list grows in ascending
						// raw id order.
						if (rawIdsByContactId.containsKey(contactId)) {
							list = (ArrayList) rawIdsByContactId.get(contactId);
							list.add(cursor.getLong(idColumnIdx));
						} else {
							list = new ArrayList();
							list.add(cursor.getLong(idColumnIdx));
							this.rawIdsByContactId.put(contactId, list);
						}
						
						cursor.moveToNext();
					}
				}
				cursor.close();
				result = !this.rawIdsByContactId.isEmpty();
			} else {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Builds namesByRawId from structured-name rows. When CommonUtils.isEmpty reports the display
	 * name empty, the full name is assembled from given, middle and family name. The family name
	 * is stored as well, whichever source the full name came from.
	 */
	private void loadNames() {

		final String[] NAME_PROJECTION = { Data.RAW_CONTACT_ID, StructuredName.DISPLAY_NAME, StructuredName.FAMILY_NAME,
				StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME };		
		final String[] selectionArgs = { StructuredName.CONTENT_ITEM_TYPE };
		final ContentResolver resolver = this.context.getContentResolver();
		
		final Cursor cursor = resolver.query(Data.CONTENT_URI, NAME_PROJECTION, Data.MIMETYPE + " = ? ", selectionArgs, null);
		if (cursor != null) {
			final int rawContactCount = cursor.getCount();
			if (rawContactCount > 0) {

				final int rawContactIdIdx = cursor.getColumnIndex(NAME_PROJECTION[0]);
				final int displayNameIdx = cursor.getColumnIndex(NAME_PROJECTION[1]);
				// The columns are picked by projection position: index 2 is the family name and
				// index 3 the given name.
				final int givenNameIdx = cursor.getColumnIndex(NAME_PROJECTION[3]);
				final int familyNameIdx = cursor.getColumnIndex(NAME_PROJECTION[2]);
				final int middleNameIdx = cursor.getColumnIndex(NAME_PROJECTION[4]);

				this.namesByRawId = new HashMap/* <Long, ContactName> */(rawContactCount);

				if (cursor.moveToFirst()) {
					do {
						String fullName = cursor.getString(displayNameIdx);
						// Each part that is present is followed by a space, except the family
						// name. Example: Ann with family name Lee gives "Ann Lee", while Ann alone
						// gives "Ann " with a trailing space.
						if (CommonUtils.isEmpty(fullName)) {
							fullName = "";
							if (cursor.getString(givenNameIdx) != null) {
								fullName += cursor.getString(givenNameIdx) + " ";
							}
							if (cursor.getString(middleNameIdx) != null) {
								fullName += cursor.getString(middleNameIdx) + " ";
							}
							if (cursor.getString(familyNameIdx) != null) {
								fullName += cursor.getString(familyNameIdx);
							}
						}

						// A second name row for the same raw id replaces the first.
						this.namesByRawId.put(cursor.getLong(rawContactIdIdx), new ContactName(this, fullName, cursor.getString(familyNameIdx)));
					} while (cursor.moveToNext());
				}
				cursor.close();
			} else {
				cursor.close();
			}
		}
	}

	/**
	 * Phone, email and IM raw ids are collected into one set, so a raw id that appears in several
	 * counts only once.
	 */
	private Set collectReachableRawIds() {
		final Set phoneRawIds = new HashSet();
		
		return collectImRawIds(collectEmailRawIds(collectPhoneRawIds(phoneRawIds)));
	}

	/**
	 * Returns an empty list when there are no visible contacts or no raw contacts; names and
	 * reachability are only loaded after both of those succeed.
	 */
	private List loadContacts() {

		AppLog.debug(LOG_TAG, "loadContactTables() - start");

		final List list = new ArrayList();

		// The && short-circuits, so the raw contacts are not read when there is no visible
		// contact.
		if (loadVisibleContacts() && loadRawContactIndex()) {
			
			loadNames();

			AppLog.debug(LOG_TAG, "loadContactTables() - loaded main lists");

			final Set reachableIds = collectReachableRawIds();

			AppLog.debug(LOG_TAG, "loadContactTables() - loaded visible contacts set");

			AppLog.trace(LOG_TAG, "loadContactTables - aggregate -start-");
			// Reachability is found per raw id and then lifted to the contact, so a merged contact
			// counts when any of its raw contacts has a usable phone, email or IM.
			final Set reachableContactIds = toContactIds(reachableIds);
			final Iterator iter = visibleContacts.iterator();
			while (iter.hasNext()) {
				final ContactRecord record = (ContactRecord) iter.next();
				// record.id is boxed to Long to match the Long contact ids in the set.
				if (reachableContactIds.contains(record.id)) {
					final ContactName name = findBestName(record.id);
					// The display name comes from the contacts table. Only the family name comes
					// from the best raw contact name, and is null when no raw contact has a name.
					list.add(new Contact(ContactOrigin.LOCAL, new ContactData(record.displayName, name == null ? null : name.familyName), record.id));
				}
			}
			AppLog.trace(LOG_TAG, "loadContactTables - aggregate -finish-");

			// Sorted by the natural ordering of Contact.
			Collections.sort(list);
		}

		// Runs on both paths, the early exit included, so the maps are released once loading ends.
		this.visibleContacts = null;
		this.rawIdsByContactId = null;
		this.namesByRawId = null;
		AppLog.debug(LOG_TAG, "loadContactTables() - end");
		return list;
	}

	// Fills the given contact's data with its phone numbers, presence addresses, sip addresses and organization
	public final ContactData getContactDetails(final Contact contact, boolean isMePartition) {
		// Returns null for a null contact. Otherwise it adds to the ContactData the contact
		// already holds and returns that same object.
		ContactData contactData = null;

		if (contact != null) {
			contactData = contact.getContactData();
			final long contactId = contact.getId();

			final String[] PROJECTION = {Phone.TYPE, Phone.NUMBER };
			Cursor resultCursor = null;
			try {
				final ContentResolver resolver = this.context.getContentResolver();
				// Uses the same type mapping and error handling as loadPhoneNumbers.
				resultCursor = resolver.query(
						Phone.CONTENT_URI,
						PROJECTION,
						Phone.CONTACT_ID + " = " + contactId, null, null);
				if (resultCursor != null) {
					final int typeColumnNum = resultCursor.getColumnIndex(PROJECTION[0]);
					final int numColumnNum = resultCursor.getColumnIndex(PROJECTION[1]);
					if (resultCursor.moveToFirst()) {
						do {
							final int typeValue = resultCursor.getInt(typeColumnNum);
							final String number = resultCursor.getString(numColumnNum);
							switch (typeValue) {
							case Phone.TYPE_HOME:
								contactData.addHomeNumber(number);
								break;
							case Phone.TYPE_MOBILE:
								contactData.addCellNumber(number);
								break;
							case Phone.TYPE_WORK:
								contactData.addWorkNumber(number);
								break;
							case Phone.TYPE_FAX_WORK:
							case Phone.TYPE_OTHER_FAX:
								contactData.addFaxNumber(number);
								break;
							case Phone.TYPE_FAX_HOME:
							case Phone.TYPE_PAGER:
							case Phone.TYPE_WORK_PAGER:
								// we do not handle these phone types
								break;
							default:
								contactData.addOtherNumber(number);
								break;
							}
						} while (resultCursor.moveToNext());
					}
					resultCursor.close();
				}
			} catch (Exception e) {
				CommonUtils.logError(LOG_TAG, "getPhoneNumbers - exception", e);
				if (resultCursor != null) {
					resultCursor.close();
				}
			}
			// Presence addresses are loaded only when presence is enabled, while SIP and
			// organization data are always loaded. Each loader catches its own exceptions, so a
			// failure in one does not stop the next.
			if (AppConfig.isPresenceEnabled(context)) {
				loadEmailAndIm(contactData, contact.getId(), isMePartition);
			}
			loadSipAddresses(contactData, contact.getId());
			loadOrganization(contactData, contact.getId());
		}
		return contactData;
	}
}

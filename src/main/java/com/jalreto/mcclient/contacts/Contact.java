/*
 * Holds a contact's name, origin and details, and fetches derived data lazily: the number to dial
 * is looked up on first use and cached, the thumbnail only when cacheThumbnail runs. The photo is
 * keyed by alternateId, which a local contact gets from its own id and others only through
 * setAlternateId. getNumber uses the details that ContactsHandler accumulates, while updateNumbers
 * reads only this contact's own details.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalreto.mcclient.service.ContactData;

import java.util.List;

/**
 * A contact of one of the lists: a local contact of the phone, a favourite of the favourites
 * table, an empty favourites slot or a temporary contact for an unknown presence id. Contacts
 * sort by their sort name (the family name), then by their name.
 */
public class Contact implements Comparable<Contact> {

    private final String name;
    private final ContactOrigin origin;
    private long id;
    /**
     * the id of the local contact that this contact stands for: its own id for a local contact
     */
    private long alternateId;
    private final ContactData data;
    private final String sortName;
    private final String presenceId;
    private String number;
    private Bitmap thumbnail;

    /**
     * an empty favourites slot
     */
    public Contact() {
        // An empty slot gets empty details rather than null, so isValid is true for it.
        this("", ContactOrigin.EMPTY, 0, new ContactData("", ""), "", null);
    }

    public Contact(ContactOrigin origin, ContactData data, long id) {
        // data must not be null: the full name becomes the name and getName the sort name.
        this(data.getFullName(), origin, id, data, data.getName(), null);
    }

    /**
     * @param data the details, null for a temporary contact
     * @param sortName the family name, may be null
     * @param presenceId the presence id, may be null
     */
    public Contact(String name, ContactOrigin origin, long id, ContactData data, String sortName, String presenceId) {
        this.name = name;
        this.origin = origin;
        this.id = id;
        this.data = data;
        this.sortName = sortName;
        this.presenceId = presenceId;
        // Only LOCAL sets alternateId here; for every other origin it stays 0 until
        // setAlternateId.
        if (origin == ContactOrigin.LOCAL)
            alternateId = id;
    }

    /**
     * keeps the photo of the local contact as a small bitmap, null when there is none
     */
    public void cacheThumbnail(Context context) {
        // Looked up by alternateId, not id; the false argument is passed on to ContactsHandler.
        thumbnail = ContactsHandler.loadContactPicture(context, alternateId, false);
    }

    public long getAlternateId() {
        return alternateId;
    }

    public ContactData getContactData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the number to dial: the first work, mobile, home or other number of the contact's
     *         details, null when it has none
     */
    public String getNumber(Context context) {
        // A null result is not cached, so a contact without numbers repeats the ContactsHandler
        // lookup on every call.
        if (number == null)
            number = firstNumber(ContactsHandler.getAccumulatedVCard(this, context));
        return number;
    }

    public ContactOrigin getOrigin() {
        return origin;
    }

    /**
     * @return the first presence id of the details, else the one the contact was made with
     */
    public String getPresenceId() {
        // A temporary contact has no details, so only the id it was made with can come back; a
        // non-null IM address always wins over it.
        String address = data == null ? null : data.getImAddress();
        return address != null ? address : presenceId;
    }

    /**
     * @return false for a contact without details, which cannot be stored
     */
    public boolean isValid() {
        return data != null;
    }

    public void setAlternateId(long alternateId) {
        this.alternateId = alternateId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * takes the number to dial from the details, after they were filled
     */
    public void updateNumbers() {
        // Overwrites the cached number, with null when the details hold none.
        number = firstNumber(data);
    }

    private static String firstNumber(ContactData details) {
        if (details != null) {
            // Lists are tried work, mobile, home, other: with no work number and mobiles [a, b], a
            // is returned. Each list must be non-null.
            for (List<String> numbers : new List[] {details.getWorkNumbers(), details.getCellNumbers(), details.getHomeNumbers(), details.getOtherNumbers()}) {
                if (!numbers.isEmpty())
                    return numbers.get(0);
            }
        }
        return null;
    }

    private String sortKey() {
        // Null parts count as empty, and the tab sorts below any printable character, so contacts
        // without a sort name come first and "Lee" sorts before "Leeds" whatever the given names.
        return (sortName == null ? "" : sortName) + "\t" + (name == null ? "" : name);
    }

    public int compareTo(Contact other) {
        // Case is ignored: "adam" and "Adam" order alike.
        return sortKey().compareToIgnoreCase(other.sortKey());
    }
}

package com.jalreto.mcclient.contacts;

/**
 * This should be implemented by all entities that are interested in events
 * in the ContactsHandler.
 *
 */
public interface ContactsLoadListener {

    /**
     * onContactsReset() is triggered when the ContactsHandler resets
     * its contact data.
     */
    public void onContactsReset();

    /**
     * onContactsLoaded() is triggered when the ContactsHandler has
     * successfully loaded all contact data from the Contacts DB.
     */
    public void onContactsLoaded();

}

// end of class ContactsLoadListener

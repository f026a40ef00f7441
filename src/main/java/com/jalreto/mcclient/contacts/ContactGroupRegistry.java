/*
 * A process-wide singleton around two static tables, the group lists and the registered callbacks,
 * each guarded by its own lock. The first getInstance fills the lists; every later reinitialize
 * rebuilds both from FavoritesDbHandler and tells every callback about every group. Listeners are
 * static, so they can register before any instance exists.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;

import com.jalreto.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the contact groups of the favourites table: FAVORITES, its slots in order, and
 * FAVORITES_PRESENCE, those of them that have a presence id. The callbacks hear when the groups
 * are (re)loaded.
 */
public class ContactGroupRegistry {

    private static ContactGroupRegistry instance;
    private static final Map<ContactGroup, List> groups = new HashMap<ContactGroup, List>();
    private static final List<ContactGroupCallback> callbacks = new ArrayList<ContactGroupCallback>();

    private final Context context;

    private ContactGroupRegistry(Context context) {
        this.context = context;
    }

    /**
     * creates the registry and loads its groups on the first call
     */
    public static synchronized ContactGroupRegistry getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, since the instance lives as
            // long as the process.
            instance = new ContactGroupRegistry(context.getApplicationContext());
            // The load runs while the class lock is held, so concurrent first callers wait for it,
            // and callbacks registered earlier are notified during it.
            instance.reinitialize();
        }
        return instance;
    }

    public static void addListener(ContactGroupCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public static void unregister(ContactGroupCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Static, so it works before getInstance, and it gives false for every group until the first
     * load.
     */
    public static boolean isGroupLoaded(ContactGroup group) {
        synchronized (groups) {
            return groups.get(group) != null;
        }
    }

    /**
     * @return the members of the group, null when it is not loaded
     */
    public List getContacts(ContactGroup group) {
        synchronized (groups) {
            // Hands out the stored list itself, not a copy.
            return groups.get(group);
        }
    }

    /**
     * reloads the groups from the favourites table and tells the callbacks of each group
     */
    public void reinitialize() {
        // Loaded outside any lock, so the database read does not block readers of the old lists.
        List favorites = FavoritesDbHandler.getInstance(context).loadAllEntries();
        List presence = new ArrayList();
        if (favorites != null) {
            for (Contact contact : (List<Contact>) favorites) {
                if (CommonUtils.isNotEmpty(contact.getPresenceId()))
                    presence.add(contact);
            }
        }
        // Both puts share one lock, so a reader never sees a new favourites list next to an old
        // presence list.
        synchronized (groups) {
            // A null result from loadAllEntries leaves FAVORITES unloaded for isGroupLoaded, while
            // FAVORITES_PRESENCE is still stored as an empty list.
            groups.put(ContactGroup.FAVORITES, favorites);
            groups.put(ContactGroup.FAVORITES_PRESENCE, presence);
        }
        List<ContactGroupCallback> current;
        synchronized (callbacks) {
            // Callbacks are copied under the lock and called outside it, so a callback may
            // register or unregister listeners without a ConcurrentModificationException.
            current = new ArrayList<ContactGroupCallback>(callbacks);
        }
        for (ContactGroupCallback callback : current) {
            for (ContactGroup group : ContactGroup.values())
                callback.onGroupChanged(group);
        }
    }
}

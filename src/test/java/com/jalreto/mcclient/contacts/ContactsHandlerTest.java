/*
 * Tests ContactsHandler and the code around it on contacts that ContactsFixture writes into the
 * registered provider. It covers which contacts reach the contact, favourite and presence lists,
 * how reloads and a settings change start new loads, and how favourites are stored by
 * FavoritesDbHandler. It also covers how presence is subscribed and updated over SIP against a
 * PbxServer on a local port, which details getAccumulatedVCard gathers, and how a number resolves
 * to a name. The SIP tests terminate SipManager and stop the server in finally blocks, so later
 * tests find no running stack.
 */
package com.jalreto.mcclient.contacts;

import static com.jalreto.mcclient.contacts.ContactsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.presence.PresenceIcons;
import com.jalreto.mcclient.presence.PresenceManager;
import com.jalreto.mcclient.presence.PresenceState;
import com.jalreto.mcclient.service.ContactData;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.CommonUtils;

import com.jalreto.mcclient.gui.settings.SettingsScreen;
import com.jalreto.mcclient.sip.SipManager;
import com.jalreto.stubs.pbx.PbxServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sip.message.Request;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ContactsHandlerTest {

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @Test
    public void loadingFillsTheListsAndTellsTheListeners() throws Exception {
        set("im_enabled", true);
        set("domain", "corp.example");
        // Anna is the only contact with an IM address, and its domain matches the "domain"
        // setting.
        long anna = addContact("Anna", "Smith");
        addPhone(anna, "030 1234567", Phone.TYPE_WORK);
        addData(anna, Im.CONTENT_ITEM_TYPE, Im.DATA, "anna@corp.example");
        addPhone(addContact("Bob", "Jones"), "040 222222", Phone.TYPE_HOME);
        addPhone(addContact("Fax", "Only"), "040 333333", Phone.TYPE_FAX_WORK);
        // One contact has only a fax number and another has no number at all.
        addContact("No", "Number");

        load();
        // Only the contacts with a non-fax phone number are listed, in name order with Jones
        // before Smith. The fax-only and numberless contacts are left out.
        assertEquals("[Jones Bob , Smith Anna ]", names(ContactsHandler.getContacts()));
        // Anna becomes a favourite through her IM address, which is kept as her presence id. The
        // presence contact list stays empty here.
        assertEquals("[Smith Anna ]", names(ContactsHandler.getFavorites()));
        assertEquals("anna@corp.example", ((Contact) ContactsHandler.getFavorites().get(0)).getPresenceId());
        assertEquals(0, ContactsHandler.getPresenceContacts().size());
        // the clean-up drops the favourites: a look-up then gives a temporary contact
        ContactsHandler.cleanUp();
        assertEquals(ContactOrigin.TEMP, ContactsHandler.findFavoriteContact("anna@corp.example").getOrigin());
    }

    @Test
    public void turningImOnInTheSettingsReloadsTheContacts() throws Exception {
        set("im_enabled", false);
        set("domain", "corp.example");
        long anna = addContact("Anna", "Smith");
        addPhone(anna, "030 1234567", Phone.TYPE_WORK);
        addData(anna, Im.CONTENT_ITEM_TYPE, Im.DATA, "anna@corp.example");
        load();
        assertEquals(0, ContactsHandler.getFavorites().size());

        // The settings screen is open when the preference changes. The wait passes only once the
        // contacts are loaded again with IM on.
        ActivityController<SettingsScreen> settings = Robolectric.buildActivity(SettingsScreen.class).setup();
        set("im_enabled", true);
        await(() -> ContactsHandler.getFavorites().size() == 1);
        settings.destroy();
    }

    @Test
    public void aReloadDuringAReloadDiscardsTheFirstRead() throws Exception {
        addPhone(addContact("Anna", "Smith"), "030 1234567", Phone.TYPE_WORK);
        ContactsFixture listener = load();
        addPhone(addContact("Bob", "Jones"), "040 222222", Phone.TYPE_HOME);
        // Both reloads are requested while ContactsHandler.lock is held.
        synchronized (ContactsHandler.lock) {
            ContactsHandler.reloadContacts();
            ContactsHandler.reloadContacts();
        }
        // The counters end at loaded 2 and reset 1: of the two reloads only one read is delivered,
        // and that read already contains Bob.
        await(() -> listener.loaded == 2);
        assertEquals(1, listener.reset);
        assertEquals("[Jones Bob , Smith Anna ]", names(ContactsHandler.getContacts()));
    }

    @Test
    public void aFavouriteKeepsBothNumbersInTheTable() throws Exception {
        long anna = addContact("Anna", "Smith");
        addPhone(anna, "030 1234567", Phone.TYPE_WORK);
        addPhone(anna, "0170 7654321", Phone.TYPE_MOBILE);
        load();
        Contact contact = (Contact) ContactsHandler.getContacts().get(0);
        ContactsHandler.addFavorite(contact);
        assertTrue(ContactsHandler.getFavorites().contains(contact));
        ContactsHandler.removeFavorite(contact);
        assertFalse(ContactsHandler.getFavorites().contains(contact));

        ContactsHandler.getAccumulatedVCard(contact, app);
        FavoritesDbHandler favorites = FavoritesDbHandler.getInstance(app);
        // An empty Contact goes first, so Anna lands in the second slot, and saveAllEntries
        // reports success with true.
        assertTrue(favorites.saveAllEntries(Arrays.asList(new Contact(), contact), app));
        ContactData stored = favorites.loadEntry(contact.getId()).getContactData();
        assertEquals("[030 1234567]", stored.getWorkNumbers().toString());
        assertEquals("[0170 7654321]", stored.getCellNumbers().toString());
        List slots = favorites.loadAllEntries();
        // The table gives back 12 slots for the two saved contacts. Slot 0, from the blank
        // Contact, is EMPTY, and slot 1 holds Anna with her raw contact id as alternate id.
        assertEquals(12, slots.size());
        assertEquals(ContactOrigin.EMPTY, ((Contact) slots.get(0)).getOrigin());
        assertEquals(anna, ((Contact) slots.get(1)).getAlternateId());
    }

    @Test
    public void aNotifyShowsTheStateOfAFavouriteSubscribedByItsDialledNumber() throws Exception {
        PbxServer pbx = new PbxServer();
        try {
            set("registrar", "127.0.0.1");
            set("registrar_port", String.valueOf(pbx.getPort()));
            set("username", "1001");
            set("number_based_presence", true);
            set("presence_domain", "pbx.example");
            // The REGISTER is awaited at the server, for up to 2000 ms, before any contact is
            // loaded.
            SipManager.getInstance().start().getRegistrar().register();
            assertNotNull(pbx.next(Request.REGISTER, 2000));
            long anna = addContact("Anna", "Smith");
            addPhone(anna, "0711 998877", Phone.TYPE_WORK);
            addPhone(addContact("Bob", "Jones"), "302", Phone.TYPE_WORK);
            set("selected_contact_ids", String.valueOf(anna));

            // Anna's id in selected_contact_ids makes her the only favourite, while number-based
            // presence makes both contacts presence contacts.
            load();
            assertEquals(2, ContactsHandler.getPresenceContacts().size());
            assertEquals("[Smith Anna ]", names(ContactsHandler.getFavorites()));
            Request subscribe = pbx.next(Request.SUBSCRIBE, 2000);
            // The spaces of "0711 998877" are gone, and the domain comes from presence_domain
            // rather than the registrar.
            assertEquals("sip:0711998877@pbx.example", subscribe.getRequestURI().toString());

            PresenceManager presence = PresenceManager.getInstance(app);
            pbx.send(Request.NOTIFY, "sip:0711998877@pbx.example", "presence", "application/pidf+xml",
                    "<presence><tuple id=\"t\"><status><basic>open</basic></status></tuple></presence>");
            // A basic "open" with no activity gives AVAILABLE.
            await(() -> presence.getState("0711998877@pbx.example") == PresenceState.AVAILABLE);
            assertEquals(R.drawable.presence_available, PresenceIcons.getIconResource(presence.getState("0711998877@pbx.example")));
            // an rpid activity, as the client's own PUBLISH gives it, outweighs the basic open
            for (PresenceState state : new PresenceState[] { PresenceState.BUSY, PresenceState.AWAY }) {
                pbx.send(Request.NOTIFY, "sip:0711998877@pbx.example", "presence", "application/pidf+xml",
                        "<presence><tuple id=\"t\"><status><basic>open</basic></status></tuple><dm:person><rpid:activities><rpid:"
                        + state.name().toLowerCase() + "/></rpid:activities></dm:person></presence>");
                // Each activity in turn, BUSY and then AWAY, replaces the state, so AWAY is left
                // for the icon check.
                await(() -> presence.getState("0711998877@pbx.example") == state);
            }
            assertEquals(R.drawable.presence_away, PresenceIcons.getIconResource(presence.getState("0711998877@pbx.example")));
            // Calling onNotify directly with "open" leaves Bob's id OFFLINE. After stopRefresher
            // it also leaves the favourite's id OFFLINE, although that id was AWAY before.
            presence.onNotify("302@pbx.example", "open");
            assertEquals(PresenceState.OFFLINE, presence.getState("302@pbx.example"));
            PresenceManager.stopRefresher();
            presence.onNotify("0711998877@pbx.example", "open");
            assertEquals(PresenceState.OFFLINE, presence.getState("0711998877@pbx.example"));
        } finally {
            SipManager.getInstance().terminate();
            pbx.stop();
        }
    }

    @Test
    public void favouritesLoadedBeforeTheSipStackStartsAreSubscribedOnceTheServiceIsRegistered() throws Exception {
        PbxServer pbx = new PbxServer();
        ServiceController<SipService> service = null;
        try {
            set("registrar", "127.0.0.1");
            set("registrar_port", String.valueOf(pbx.getPort()));
            set("username", "1001");
            set("im_enabled", true);
            set("domain", "acme.test");
            // Both contacts have only an IM address in the "domain" setting and no phone number.
            addData(addContact("Lena", "Berg"), Im.CONTENT_ITEM_TYPE, Im.DATA, "lena@acme.test");
            addData(addContact("Omar", "Aziz"), Im.CONTENT_ITEM_TYPE, Im.DATA, "omar@acme.test");
            // the service's own load has ended before its message 27 starts the SIP stack
            load();
            // The service is only created, with no start command, and that is enough for both
            // favourites to be subscribed.
            service = Robolectric.buildService(SipService.class).create();
            Set<String> subscribed = new HashSet<String>();
            // Two SUBSCRIBE requests are awaited, up to 5000 ms each, and compared as a set so
            // their order does not matter.
            for (int i = 0; i < 2; i++)
                subscribed.add(pbx.next(Request.SUBSCRIBE, 5000).getRequestURI().toString());
            assertEquals(new HashSet<String>(Arrays.asList("sip:lena@acme.test", "sip:omar@acme.test")), subscribed);
        } finally {
            if (service != null)
                service.destroy();
            SipManager.getInstance().terminate();
            pbx.stop();
        }
    }

    @Test
    public void detailsAndPhotoComeFromTheProvider() throws Exception {
        set("presence_enabled", true);
        set("domain", "corp.example");
        long bob = addContact("Bob", "Jones");
        addPhone(bob, "040 222222", Phone.TYPE_HOME);
        long anna = addContact("Anna", "Smith");
        addPhone(anna, "030 1", Phone.TYPE_WORK);
        addPhone(anna, "0170 2", Phone.TYPE_MOBILE);
        addPhone(anna, "040 3", Phone.TYPE_HOME);
        addPhone(anna, "040 4", Phone.TYPE_FAX_WORK);
        addPhone(anna, "040 5", Phone.TYPE_PAGER);
        addData(anna, Email.CONTENT_ITEM_TYPE, Email.DATA, "anna@corp.example");
        addData(anna, Email.CONTENT_ITEM_TYPE, Email.DATA, "anna@mail.example");
        addData(anna, Im.CONTENT_ITEM_TYPE, Im.DATA, "anna@chat.example");
        // The SIP address is a work-type entry and later shows up among the work numbers.
        addData(anna, SipAddress.CONTENT_ITEM_TYPE, SipAddress.SIP_ADDRESS, "301@pbx.example", SipAddress.TYPE, SipAddress.TYPE_WORK);
        addData(anna, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Engineer");
        // The photo bytes are read from a drawable resource; Bob gets no photo row.
        addData(anna, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, app.getResources().openRawResource(R.drawable.presence_away).readAllBytes());
        load();
        // Index 1 is Anna, since Jones sorts before Smith.
        Contact contact = (Contact) ContactsHandler.getContacts().get(1);

        ContactData data = ContactsHandler.getAccumulatedVCard(contact, app);
        // The work numbers hold the work phone and the SIP address. The pager number appears in
        // none of the checked lists, so other numbers stay empty.
        assertEquals("[030 1, 301@pbx.example]", data.getWorkNumbers().toString());
        assertEquals("[0170 2] [040 3] [040 4] []", data.getCellNumbers() + " " + data.getHomeNumbers() + " " + data.getFaxNumbers() + " " + data.getOtherNumbers());
        // The e-mail at corp.example, the "domain" setting, is among the presence ids beside the
        // IM address, while the one at mail.example is not.
        assertEquals("[anna@chat.example, anna@corp.example]", data.getPresenceIds().toString());
        assertEquals("Acme Engineer", data.getOrganization() + " " + data.getJobTitle());
        // With a single cell number, selectSequence(2, ...) returns that number.
        assertEquals("0170 2", ContactsHandler.selectSequence(2, data.getCellNumbers().toArray(new CharSequence[0])));
        // Anna's photo row gives a picture; Bob has none and gets null.
        assertNotNull(ContactsHandler.loadContactPicture(app, anna, false));
        assertNull(ContactsHandler.loadContactPicture(app, bob, false));

        // a stored favourite of a local contact (row 1, contact 2) shows the local contact's details
        FavoritesDbHandler.getInstance(app).saveAllEntries(Arrays.asList(contact), app);
        Contact favorite = (Contact) FavoritesDbHandler.getInstance(app).loadAllEntries().get(0);
        assertEquals("[040 3]", ContactsHandler.getAccumulatedVCard(favorite, app).getHomeNumbers().toString());
    }

    @Test
    public void aNumberGivesTheNameOfItsContact() {
        addPhone(addContact("Anna", "Smith"), "030 1234567", Phone.TYPE_WORK);
        // With an empty corporate list, the name can only come from the provider's contacts.
        ContactsHandler.setCorpContactList(new ArrayList());
        // "+49 30 1234567" finds Anna's "030 1234567", so the lookup matches across the +49 code,
        // the leading 0 and the spaces; "4711" matches nobody.
        assertEquals("Anna Smith", CommonUtils.getContactName("+49 30 1234567"));
        assertNull(CommonUtils.getContactName("4711"));

        ContactData directoryEntry = new ContactData("Carl Meier", "Meier");
        directoryEntry.addWorkNumber("4711");
        // Once a corporate entry has work number 4711, the same lookup returns its name.
        ContactsHandler.setCorpContactList(new ArrayList(Arrays.asList(new Contact(ContactOrigin.TEMP, directoryEntry, 9))));
        assertEquals("Carl Meier", CommonUtils.getContactName("4711"));
    }
}

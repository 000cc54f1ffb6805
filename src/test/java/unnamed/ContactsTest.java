/*
 * Drives two emulated phones through a contact's whole life. First come the rejected and the
 * unanswered requests, then a request both users accept, then adding a phone number, the export
 * and the delete, and last a request that bob accepts after alice has gone offline. Both phones
 * log in to the one shared server, and every check reads either the screen text or a record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new contact online on two phones, then the contact list. */
public class ContactsTest {
	@Test
	public void newContactOnlineAndTheContactList() throws Exception {
		Phone a = new Phone().online("alice");
		Phone b = new Phone().online("bob");
		a.select("Kontakte");
		a.select("Neuer Kontakt");
		a.select("Online");
		a.type("Benutzer ID", "bo");
		a.command("Senden");
		// "bo" is turned down on the phone itself before anything is sent, unlike "niemand", which
		// the server rejects.
		a.waitFor("Benutzer ID ungültig.");
		a.command("OK");
		a.type("Benutzer ID", "niemand");
		a.command("Senden");
		a.waitFor("Unbekannter Benutzer");
		a.command("OK");
		// After the rejection the form keeps the ID that was typed.
		a.waitFor("Benutzer ID=niemand");
		a.command("Zurück");
		a.waitFor("Online;Bluetooth;");
		a.command("Zurück");
		a.waitFor("Liste;Neuer Kontakt;");
		// After that rejection, a request that gets no answer in time is told so.
		Phone.server().addAccount("karl", "pw-karl");
		// With a one-second timeout, holding the server's lock during Senden, as
		// Phone.sendHeldBack does, keeps its answer back long enough to trigger the no-answer
		// alert.
		a.set("Settings.responseTimeout", 1);
		a.select("Neuer Kontakt");
		a.select("Online");
		a.type("Benutzer ID", "karl");
		synchronized (Phone.server()) {
			a.command("Senden");
			a.waitFor("Senden fehlgeschlagen: Keine Antwort.");
		}
		a.set("Settings.responseTimeout", 30);
		a.command("OK");
		a.waitFor("Liste;Neuer Kontakt;");
		a.command("Zurück");
		a.waitFor("|mySend beta|");
		Phone.befriend(a, b, "bob");
		// Store 5 holds the contacts, so each user now has the other one.
		assertEquals("bob;", a.call("store", 5));
		assertEquals("alice;", b.call("store", 5));
		assertEquals("*alice;", b.call("store", 2).toString().replace("alice", "*alice"));

		a.select("Kontakte");
		a.select("Liste");
		a.command("Anrufen");
		a.waitFor("Keine Telefonnummer vorhanden.");
		a.command("OK");
		a.select("bob");
		a.type("Telefon", "0301234");
		a.command("Speichern");
		a.waitFor("|Kontakte|bob;");
		a.command("Anrufen");
		a.command("Speichern");
		String export = a.waitFor("|0: bob;bob;");
		String[] codes = a.call("contact", "bob").toString().split(":");
		// Driver.contact gives "keyCode:accountCode:keyRecordId" in decimal, and the export must
		// show the first two in hex before the number; for example, "255:16:3" must appear as
		// "ff;10;0301234;".
		assertTrue(export, export.contains(Integer.toHexString(Integer.parseInt(codes[0])) + ";" + Integer.toHexString(Integer.parseInt(codes[1])) + ";0301234;"));
		a.command("Zurück");
		a.command("Löschen");
		a.waitFor("Liste;Neuer Kontakt;");
		// Löschen removes bob from both stores.
		assertEquals("", a.call("store", 5));
		assertEquals("", a.call("store", 6));
		// Asked again, bob answers once alice is offline: his display stays free while he waits, then he is told.
		a.select("Neuer Kontakt");
		a.select("Online");
		a.type("Benutzer ID", "bob");
		a.command("Senden");
		a.waitFor("...gesendet.");
		a.home();
		a.select("Online");
		a.select("Trennen");
		a.waitFor("Offline;");
		a.select("Kontakte");
		a.select("Neuer Kontakt");
		a.select("Online");
		a.type("Benutzer ID", "bob");
		a.command("Senden");
		a.waitFor("Keine Verbindung.");
		// Waits for the request from the first Senden to arrive, and for its signal overlay to go.
		b.settle();
		b.select("Nachrichten");
		b.select("Posteingang");
		b.select("alice");
		b.waitFor("Neuen Kontakt hinzufügen: alice?");
		b.command("Ja");
		assertTrue("display busy while waiting", (Boolean)b.call("sync"));
		// This bound is longer than the default 20 seconds because bob has to wait out his own
		// response timeout first.
		b.waitFor("Senden fehlgeschlagen: Keine Antwort.", 30000);
		b.command("OK");
		b.waitFor("|Eingang|");
	}
}

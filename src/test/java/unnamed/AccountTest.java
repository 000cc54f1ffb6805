/*
 * Each test drives a phone through its menus against the test messaging server, checking the
 * screens and the packets that arrive at the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.MessagingServer;

/** Infos, the Benutzerkonto menu, validity and unlock code, pushes from the server. */
public class AccountTest {
	@Test
	public void infosAndTheHiddenAccountEntry() throws Exception {
		Phone phone = new Phone().online("ida");
		phone.select("Infos");
		// The Benutzerkonto entry is hidden at first, and it must appear after a contact request
		// for the user "infoform" is sent online.
		assertFalse(phone.waitFor("Allgemein;About;").contains("Benutzerkonto"));
		phone.select("Allgemein");
		String info = phone.waitFor("|Allgemein|");
		assertTrue(info, info.contains("Benutzer ID:ida;") && info.contains("Uhrzeit:") && info.contains(" Frei:"));
		phone.command("Zurück");
		phone.waitFor("|Infos|");
		phone.select("About");
		phone.waitFor("vendor.example");
		phone.command("Zurück");
		phone.waitFor("|Infos|");
		phone.command("Zurück");
		phone.waitFor("|mySend beta|");
		phone.select("Kontakte");
		phone.select("Neuer Kontakt");
		phone.select("Online");
		phone.type("Benutzer ID", "infoform");
		phone.command("Senden");
		phone.waitFor("Allgemein;About;Benutzerkonto;");
	}

	@Test
	public void validityAndUnlockCode() throws Exception {
		Phone phone = new Phone();
		phone.set("Settings.accountEnabled", true);
		phone.online("udo");
		phone.select("Infos");
		phone.select("Benutzerkonto");
		phone.select("Gültigkeit");
		// With accountEnabled set beforehand, the validity shows the date that Dialogs.formatDate
		// gives for 0.
		phone.waitFor("Freigeschaltet bis " + Dialogs.formatDate(0));
		phone.command("OK");
		phone.select("Freischalten");
		// A negative number is rejected as bad input before any group is taken.
		phone.type("Reg. Nr.", "-1234");
		phone.waitFor("Bitte Eingabe überprüfen.");
		phone.command("OK");
		for (int i = 0; i < 4; i++) phone.type("Reg. Nr.", "00000");
		// Four groups of 00000 followed by 00001 as the fifth are refused with the retry message.
		phone.type("Reg. Nr.", "00001");
		phone.waitFor("Fehlerhafte Eingabe, bitte erneut versuchen.");
		phone.command("OK");
		for (int i = 0; i < 5; i++) phone.type("Reg. Nr.", "00000");
		phone.waitFor("00000-00000-00000-00000-00000");
		phone.command("Senden");
		phone.waitFor("...gesendet.");
		// The code reaches the server as a type 32 packet whose first field is the five groups
		// joined without dashes.
		assertEquals("0000000000000000000000000", Phone.server().await("udo", 32, 5000).getString(0));
		phone.command("OK");
		phone.waitFor("|Code eingeben|");
		phone.command("Zurück");
		phone.waitFor("Gültigkeit;Freischalten;");

		phone.command("Zurück");
		phone.waitFor("|Infos|");
		phone.command("Zurück");
		phone.select("Online");
		phone.select("Trennen");
		phone.waitFor("Offline;");
		phone.select("Infos");
		phone.select("Benutzerkonto");
		phone.select("Freischalten");
		// Once disconnected, unlocking must report that there is no connection.
		phone.waitFor("Keine Verbindung.");
	}

	@Test
	public void serverPushes() throws Exception {
		Phone phone = new Phone().online("emil");
		MessagingServer server = Phone.server();
		MessageRequest query = new MessageRequest(88);
		query.addField("t1");
		query.addField("MIDlet-Vendor");
		// A type 88 query carries a tag and a property name; the phone must answer with type 89,
		// echoing the tag and giving the property's value.
		server.push("emil", query);
		MessageRequest answer = server.await("emil", 89, 5000);
		assertEquals("t1", answer.getString(0));
		assertEquals("vendor.example", answer.getString(1));
		// Type 96 turns the account entry on and type 97 turns it off; both are checked on
		// Settings.accountEnabled and in the Infos menu.
		server.push("emil", new MessageRequest(96));
		phone.waitField("Settings.accountEnabled", true);
		phone.select("Infos");
		phone.waitFor("Benutzerkonto;");
		phone.command("Zurück");
		phone.waitFor("|mySend beta|");
		server.push("emil", new MessageRequest(97));
		phone.waitField("Settings.accountEnabled", false);
		// The menu may still show the entry for a while, so Infos is reopened until it is gone or
		// ten seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; ; phone.command("Zurück")) {
			phone.waitFor("|mySend beta|");
			phone.select("Infos");
			if (!phone.waitFor("Allgemein;About;").contains("Benutzerkonto")) break;
			assertTrue(System.currentTimeMillis() < end);
		}
		// Type 49 must set the login state to 2.
		server.push("emil", new MessageRequest(49));
		phone.waitField("Settings.loginState", 2);
	}
}

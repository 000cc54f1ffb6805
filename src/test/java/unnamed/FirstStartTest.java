/*
 * Checks each path of the first start: the connection test with the server up and with it down,
 * then registering a new account and logging in to an existing one. Settings.loginState records
 * how far the user got, and a test can start at the account choice by setting it to 2 before
 * start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Connection test, account choice, new account, existing account. */
public class FirstStartTest {
	@Test
	public void connectionTestLeadsToTheAccountChoice() throws Exception {
		Phone phone = new Phone().start();
		phone.waitFor("Verbindungstest");
		phone.command("Weiter");
		phone.waitFor("Verbindungstest erfolgreich.");
		phone.command("OK");
		phone.waitFor("Neu anlegen;Vorhanden;");
		// After a restart the app returns to the account choice without running the test again,
		// because the stored loginState is 2.
		phone.restart().waitFor("Neu anlegen;Vorhanden;");
		assertEquals("2", phone.get("Settings.loginState"));
	}

	@Test
	public void connectionTestWithTheServerDownShowsHelp() throws Exception {
		Phone phone = new Phone();
		// Points the app at port 1 on loopback, so the connection test fails.
		phone.serverAddress = "127.0.0.1:1";
		phone.start().waitFor("Verbindungstest");
		phone.command("Weiter");
		assertTrue(phone.waitFor("|Fehler|").contains("Hilfe"));
		phone.command("Beenden");
		phone.waitFor("|Launcher|");
	}

	@Test
	public void newAccountRegistersAndLogsIn() throws Exception {
		Phone phone = new Phone();
		phone.set("Settings.loginState", 2);
		// Starting at loginState 2 goes straight to the account choice. Weiter is the item's
		// command on "Neu anlegen".
		phone.start().itemCommand("Neu anlegen", "Weiter");
		phone.type("Benutzer ID", "nina");
		phone.type("Passwort", "geheim");
		phone.command("Weiter");
		phone.waitFor("Online;");
		// A successful login sets the state to 0, the same value that offline() and online() use
		// to start on the main menu.
		assertEquals("0", phone.get("Settings.loginState"));
		assertTrue(Phone.server().isOnline("nina"));

		// A second phone asks for the same name, and the server refuses the registration.
		Phone second = new Phone();
		second.set("Settings.loginState", 2);
		second.start().itemCommand("Neu anlegen", "Weiter");
		second.type("Benutzer ID", "nina");
		second.command("Weiter");
		second.waitFor("Benutzername bereits vergeben.");
		second.command("OK");
		second.waitFor("|Neu anlegen|");
		// After the refusal the connection field is left null.
		assertEquals("null", second.get("ConnectionManager.socketConnection"));
	}

	@Test
	public void existingAccountLogsInOrFails() throws Exception {
		Phone.server().addAccount("vera", "richtig");
		Phone phone = new Phone();
		phone.set("Settings.loginState", 2);
		phone.start().itemCommand("Vorhanden", "Weiter");
		phone.type("Benutzer ID", "vera");
		phone.type("Passwort", "falsch");
		phone.command("Weiter");
		phone.waitFor("Login fehlgeschlagen.");
		// A wrong password leaves the account offline on the server.
		assertFalse(Phone.server().isOnline("vera"));
		phone.command("OK");
		// The form keeps the user ID, so only the password is typed again.
		phone.type("Passwort", "richtig");
		phone.command("Weiter");
		phone.waitFor("Online;");
		assertEquals("0", phone.get("Settings.loginState"));
	}
}

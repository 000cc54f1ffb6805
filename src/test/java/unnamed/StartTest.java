/*
 * Drives the app through Phone from start-up and checks three paths: a fresh start reaches the
 * connection test with loginState 1, Beenden takes the user off the test server, and a saved
 * password must be entered after a restart, where a wrong entry brings the password box back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start opens profile 0: the first-start screen, the main menu, or the password box first. */
public class StartTest {
	@Test
	public void firstStartShowsConnectionTest() throws Exception {
		Phone phone = new Phone().start();
		assertTrue(phone.waitFor("Verbindungstest").contains("Willkommen zu mySend!"));
		assertEquals("1", phone.get("Settings.loginState"));
	}

	@Test
	public void beendenClosesTheConnection() throws Exception {
		Phone phone = new Phone().online("erna");
		phone.command("Beenden");
		// Polls every 50 ms for up to 10 seconds, because the server may only see the closed
		// connection some time after command returns.
		long end = System.currentTimeMillis() + 10000;
		while (Phone.server().isOnline("erna") && System.currentTimeMillis() < end) Thread.sleep(50);
		assertFalse(Phone.server().isOnline("erna"));
		assertEquals("false", phone.get("ConnectionManager.reconnecting"));
	}

	@Test
	public void passwordIsAskedAtTheNextStart() throws Exception {
		Phone phone = new Phone().offline();
		phone.select("Einstellungen");
		phone.select("Sicherheit");
		phone.type("Passwort", "geheim");
		phone.command("Speichern");
		phone.waitFor("Passwort gespeichert.");
		phone.restart().waitFor("|Passwort|");
		phone.type("", "falsch");
		phone.command("Weiter");
		phone.waitFor("Passwort ungültig.");
		phone.command("OK");
		// After OK, the password box must be the newest text shown again, not the main menu.
		assertTrue(phone.waitFor("|Passwort|").endsWith("|Passwort|"));
		phone.type("", "geheim");
		phone.command("Weiter");
		phone.waitFor("mySend beta");
		assertEquals("900", phone.get("Settings.pingInterval"));
	}
}

/*
 * Edits the message and connection options through their forms, restarts the app, and reads the
 * values back from Settings. This shows which values are stored as typed and which are changed on
 * saving.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The message and connection settings are saved and read back at the next start. */
public class SettingsTest {
	@Test
	public void settingsAreSavedAndReadBack() throws Exception {
		Phone phone = new Phone().offline();
		phone.select("Einstellungen");
		phone.select("Nachrichten");
		phone.waitFor("|Optionen|");
		// On this item, type selects choice index 2.
		phone.type("Nachrichten", "2");
		phone.command("Speichern");
		phone.waitFor("Nachrichten;Verbindung;Nachrichtensignal;Sicherheit;");
		assertEquals("true", phone.get("Settings.numberMessages"));
		phone.select("Verbindung");
		phone.type("Ping Intervall:", "10");
		phone.type("Wartezeit:", "5");
		phone.type("Versuche:", "4");
		phone.type("Wiederverbinden?", "1");
		phone.command("Speichern");
		phone.waitFor("Nachrichten;Verbindung;Nachrichtensignal;Sicherheit;");
		phone.restart().waitFor("|mySend beta|");
		// The saved values 10 and 5 both come back as 30, so values this low are raised when the
		// form is saved.
		assertEquals("30", phone.get("Settings.pingInterval"));
		assertEquals("30", phone.get("Settings.reconnectWait"));
		assertEquals("4", phone.get("Settings.reconnectAttempts"));
		// Choice index 1 for Wiederverbinden stores false.
		assertEquals("false", phone.get("Settings.reconnectEnabled"));
		phone.select("Einstellungen");
		phone.select("Verbindung");
		phone.type("Ping Intervall:", "4000");
		phone.type("Versuche:", "");
		phone.command("Speichern");
		phone.waitFor("Nachrichten;Verbindung;");
		// 4000 is capped at 1800, and an empty attempts field is stored as 0.
		assertEquals("1800", phone.get("Settings.pingInterval"));
		assertEquals("0", phone.get("Settings.reconnectAttempts"));
	}
}

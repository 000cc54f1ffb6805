/*
 * Builds the message signal settings with the emulator's file chooser, then checks the signal on a
 * real incoming message and the password prompt after minimize and resume. Settings change only on
 * Speichern, so the tests compare the fields before and after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The message signal form with the file chooser and previews; the signal; minimize and resume. */
public class SignalTest {
	@Test
	public void ringtoneFormSavesItsValues() throws Exception {
		Phone phone = new Phone();
		// The ring file is created in the emulator's folder "c", so the chooser can list it.
		File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/Töne");
		folder.mkdirs();
		new File(folder, "ring.wav").createNewFile();
		phone.offline().select("Einstellungen");
		phone.select("Nachrichtensignal");
		phone.waitFor("Nachrichtensignal=0;bitte wählen;Lautstärke=5;Vibration=3;=10;");
		phone.itemCommand("bitte wählen", "Wählen");
		phone.select("c/");
		phone.select("Töne/");
		phone.select("ring.wav");
		phone.waitFor("file:///c/Töne/ring.wav;");
		phone.type("Nachrichtensignal", "1");
		phone.type("Lautstärke", "7");
		// The gauge's label follows its value out of the maximum of 10.
		phone.waitFor("Lautstärke (7/10)=7;");
		phone.itemCommand("Lautstärke", "Play");
		phone.type("Vibration", "1");
		phone.itemCommand("Vibration", "Vibration");
		// Until Speichern the form's changes stay off Settings; the volume is stored ten times the
		// gauge value, so 5 gives 50 and, after saving 7, 70.
		assertEquals("50", phone.get("Settings.signalVolume"));
		assertEquals("bitte wählen", phone.get("Settings.ringtoneFile"));
		assertEquals("3", phone.get("Settings.vibrationCount"));
		phone.itemCommand("Speichern", "Speichern");
		phone.waitFor("Nachrichten;Verbindung;Nachrichtensignal;Sicherheit;");
		assertEquals("70", phone.get("Settings.signalVolume"));
		assertEquals("file:///c/Töne/ring.wav", phone.get("Settings.ringtoneFile"));
		phone.select("Nachrichtensignal");
		phone.waitFor("Nachrichtensignal=1;file:///c/Töne/ring.wav;Lautstärke=7;Vibration=1;");
	}

	@Test
	public void signalMinimizeAndResume() throws Exception {
		Phone a = new Phone().online("ines");
		Phone b = new Phone().online("jan");
		Phone.befriend(a, b, "jan");
		a.send("Piep", "jan");
		b.waitFor("Neue Nachricht.");
		b.waitFor("|mySend beta|");
		// The signal stays pending until the inbox is opened.
		assertEquals("true", b.get("MessageSignal.notificationPending"));
		b.select("Nachrichten");
		b.select("Posteingang");
		b.waitFor("ines: Piep");
		assertEquals("false", b.get("MessageSignal.notificationPending"));
		b.home();
		b.select("Einstellungen");
		b.select("Sicherheit");
		// Setting a password under Sicherheit makes the app ask for it when it comes back to the
		// foreground.
		b.type("Passwort", "pin");
		b.command("Speichern");
		b.command("OK");
		b.home();
		b.command("Minimieren");
		// Minimieren leaves a screen that says the app runs in the background.
		assertTrue(b.waitFor("|mySend|").contains("Hintergrund"));
		// Driver.resume calls startApp, as the platform does when the app comes back.
		b.call("resume");
		b.waitFor("|Passwort|");
		b.type("", "pin");
		b.command("Weiter");
		b.waitFor("|mySend beta|");
	}
}

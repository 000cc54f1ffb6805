package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;

/** A new contact over Bluetooth between two phones, each its own device on BlueCove's RMI emulator server. */
public class BluetoothTest {
	@Test
	public void newContactOverBluetooth() throws Exception {
		String port;
		try (ServerSocket s = new ServerSocket(0)) { port = "" + s.getLocalPort(); }
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "127.0.0.1");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
		com.intel.bluetooth.emu.EmuServer.main(new String[] {"--port", port});
		Phone a = menu("alice"), b = menu("bob");
		b.select("Senden");
		b.waitFor("Empfänger suchen...");
		b.waitFor("Kein Empfänger gefunden.");
		b.command("OK");
		b.waitFor("|Bluetooth|Senden;Empfangen;");
		a.select("Empfangen");
		a.waitFor("Auf Sender warten...");
		a.command("Abbruch");
		a.waitFor("|Bluetooth|Senden;Empfangen;");
		a.select("Empfangen");
		a.waitFor("Auf Sender warten...");
		b.select("Senden");
		dismiss(a, "|Kontakt|Benutzer ID:bob;Name=bob;");
		dismiss(b, "|Kontakt|Benutzer ID:alice;Name=alice;");
		assertEquals("bob;", a.call("store", 5));
		assertEquals("alice;", b.call("store", 5));
		assertEquals("alice:Hallo Bob", b.call("decode", a.call("encode", "bob", "Hallo Bob")));
		assertEquals("bob:Hallo Alice", a.call("decode", b.call("encode", "alice", "Hallo Alice")));
	}

	/**
	 * The text shows just before showSuccess hands the alert on to the new contact's form. Before that
	 * the alert, shown again while current, is its own next screen, so OK waits until the form is.
	 */
	private static void dismiss(Phone p, String form) throws Exception {
		p.waitFor("Neuer Kontakt hinzugefügt.");
		for (long end = System.currentTimeMillis() + 20000; !"Kontakt".equals(p.call("next")); Thread.sleep(50))
			if (System.currentTimeMillis() > end) fail("the alert does not hand on to the contact, screen: " + p.screen());
		p.command("OK");
		p.waitFor(form);
	}

	private static Phone menu(String user) throws Exception {
		Phone p = new Phone();
		p.set("Settings.username", user);
		p.set("Settings.loginState", 0);
		p.set("Settings.connectOnStart", false);
		p.start().select("Kontakte");
		p.select("Neuer Kontakt");
		p.select("Bluetooth");
		p.waitFor("|Bluetooth|Senden;Empfangen;");
		return p;
	}
}

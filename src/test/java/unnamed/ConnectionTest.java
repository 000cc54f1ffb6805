/*
 * Each test puts one phone online against the test server and checks the screens and server state
 * around connecting, pinging and losing the connection.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Connect, disconnect, status, ping, reconnect after a lost connection. */
public class ConnectionTest {
	@Test
	public void disconnectConnectAndStatus() throws Exception {
		Phone phone = new Phone().online("otto");
		phone.select("Online");
		phone.select("Trennen");
		phone.waitFor("Offline;");
		phone.select("Offline");
		phone.select("Verbinden");
		phone.waitFor("Online;");
		phone.select("Online");
		phone.select("Status");
		String status = phone.waitFor("|Status|");
		// After login the status must be online, and the sent byte count must already be above
		// zero.
		assertTrue(status, status.contains("Verbindung:Online") && !status.contains("Gesendet:0 Bytes"));
		phone.command("Zurück");
		phone.waitFor("Verbinden;Trennen;Status;");
	}

	@Test
	public void pingAfterTheInterval() throws Exception {
		Phone phone = new Phone();
		// With a ping interval of one second, the server must see a type 64 packet within ten
		// seconds.
		phone.set("Settings.pingInterval", 1);
		phone.online("paula");
		assertNotNull(Phone.server().await("paula", 64, 10000));
	}

	@Test
	public void lostConnectionCountsDownAndLogsInAgain() throws Exception {
		Phone phone = new Phone();
		// A two-second reconnect wait shows the countdown text, and the phone must then log in
		// again by itself.
		phone.set("Settings.reconnectWait", 2);
		phone.online("rolf");
		Phone.server().drop("rolf");
		phone.waitFor("Warten... (");
		phone.waitFor("Online;");
		assertTrue(Phone.server().isOnline("rolf"));
	}

	@Test
	public void lostConnectionWithoutReconnecting() throws Exception {
		Phone phone = new Phone();
		// With reconnecting off, a dropped connection shows a notice, and after OK the menu shows
		// Offline.
		phone.set("Settings.reconnectEnabled", false);
		phone.online("susi");
		Phone.server().drop("susi");
		phone.waitFor("Verbindung getrennt.");
		phone.command("OK");
		phone.waitFor("Offline;");
	}
}

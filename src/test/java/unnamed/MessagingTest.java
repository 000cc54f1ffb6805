/*
 * Sends messages between two logged-in phones through the shared server. The cases are the
 * recipient online, the recipient offline with delivery later, and the sender offline so messages
 * wait in the outbox until "Alle senden". A second test pushes hand-built packets straight from
 * the server to check how the receiver reports senders it cannot match or decrypt. The stores are
 * read by number: 2 is the inbox, 3 the outbox and 4 the sent messages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Sending, receiving, offline delivery, outbox, broken packets. */
public class MessagingTest {
	@Test
	public void sendReceiveAndOutbox() throws Exception {
		Phone a = new Phone().online("carla");
		Phone b = new Phone().online("dirk");
		a.select("Nachrichten");
		a.select("Verfassen");
		a.command("Weiter");
		// With no contacts yet there is nobody to send to, so the app shows an alert first.
		a.waitFor("Keine Kontakte vorhanden.");
		a.command("OK");
		a.home();
		Phone.befriend(a, b, "dirk");

		a.send("Hallo Dirk", "dirk");
		a.waitFor("|Verfassen|");
		assertEquals("dirk: Hallo Dirk;", a.call("store", 4));
		// Back from the recipient's form, choosing the contact again shows the form again.
		a.command("Weiter");
		a.select("dirk");
		a.command("Zurück");
		a.waitFor("SendContactScreen|");
		a.select("dirk");
		a.waitFor("Benutzer ID:dirk");
		b.settle();
		b.select("Nachrichten");
		b.select("Posteingang");
		// The star is Driver's mark for a list entry that has an image.
		b.waitFor("*carla: Hallo Dirk;");
		b.select("carla: Hallo Dirk");
		b.waitFor("Von:carla;");
		b.home();

		b.select("Online");
		b.select("Trennen");
		b.waitFor("Offline;");
		a.home();
		a.send("Bist du da?", "dirk");
		// The server accepts a message for a recipient who is offline and tells the sender so.
		a.waitFor("...gesendet. Empfänger offline.");
		b.select("Offline");
		b.select("Verbinden");
		b.waitStore(2, "carla: Bist du da?;");

		a.command("OK");
		a.home();
		a.select("Online");
		a.select("Trennen");
		a.waitFor("Offline;");
		a.send("Später", "dirk");
		// With the sender offline, each message stays in the outbox.
		a.waitFor("Senden fehlgeschlagen. Nachricht gespeichert im Postausgang.");
		a.command("OK");
		a.home();
		a.send("Noch später", "dirk");
		a.waitFor("Senden fehlgeschlagen. Nachricht gespeichert im Postausgang.");
		a.command("OK");
		a.home();
		a.select("Nachrichten");
		a.select("Postausgang");
		a.waitFor("dirk: Noch später;dirk: Später;");
		a.command("Alle senden");
		// "Alle senden" while offline fails without changing the outbox.
		a.waitFor("Keine Verbindung.");
		a.command("OK");
		a.command("Abbruch");
		a.command("Abbruch");
		a.waitFor("|mySend beta|");
		a.select("Offline");
		a.select("Verbinden");
		a.waitFor("Online;");
		a.select("Nachrichten");
		a.select("Postausgang");
		a.command("Alle senden");
		// Both outbox entries are sent one after the other, and the outbox is then empty.
		a.waitFor("Senden... (2/2)");
		assertEquals("", a.call("store", 3));
		b.waitStore(2, "carla: Noch später;");
		// dirk's inbox lists newest first, and the last entry, "carla;", is the contact request
		// left by befriend.
		assertEquals("carla: Noch später;carla: Später;carla: Bist du da?;carla: Hallo Dirk;carla;", b.call("store", 2));
		// Each sent once, and the outbox stays empty when the app starts again.
		assertEquals("", a.restart().call("store", 3));
	}

	@Test
	public void brokenPacketsArriveFromFehler() throws Exception {
		Phone a = new Phone().online("egon");
		Phone b = new Phone().online("frida");
		Phone.befriend(a, b, "frida");
		// The first number from Driver.contact is egon's keyCode as frida has it stored.
		String code = b.call("contact", "egon").toString().split(":")[0];
		// Code 12345 matches no contact, so only the sender name "x" from the packet can be shown.
		Phone.server().push("frida", packet(12345, "x"));
		b.waitFor("Unbekannter Sender: x");
		// egon's real code, but with 32 zero bytes as the payload, so decryption fails and the
		// sender is named.
		Phone.server().push("frida", packet(Integer.parseInt(code), "y"));
		b.waitFor("Entschlüsseln fehlgeschlagen. Sender: egon (y)");
		b.waitStore(2, "Fehler: Empfangene Nachricht ungültig. Entschlüsseln fehlgeschlagen.");
	}

	/**
	 * Builds the payload as an int code, an int length of 32 and then 32 zero bytes, and sends it
	 * as the first field of a type-34 request, with the sender name as the second field.
	 */
	private static MessageRequest packet(int code, String sender) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(code);
		out.writeInt(32);
		out.write(new byte[32]);
		MessageRequest request = new MessageRequest(34);
		request.addField(bytes.toByteArray());
		request.addField(sender);
		return request;
	}
}

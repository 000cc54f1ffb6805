/*
 * Two phones that are contacts exchange messages through the compose screen, and each test step
 * checks which store on the receiving phone gets the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The compose screen: reply, keep or drop a draft when leaving, a draft sent, send from the contact list. */
public class ComposeTest {
	@Test
	public void replyDraftsAndContactList() throws Exception {
		Phone a = new Phone().online("gabi");
		Phone b = new Phone().online("hans");
		Phone.befriend(a, b, "hans");
		a.send("Hallo", "hans");
		b.settle();
		b.select("Nachrichten");
		b.select("Posteingang");
		b.select("gabi: Hallo");
		b.command("Antwort");
		b.type("", "Antwort 1");
		b.command("Weiter");
		b.waitFor("|Senden an|");
		// Back from the recipient's form: Weiter shows the form again.
		b.command("Zurück");
		reply(b, null);
		a.waitStore(2, "hans: Antwort 1;");
		b.command("Zurück");
		b.waitFor("|Eingang|");

		b.command("Antwort");
		b.type("", "Entwurf");
		b.command("Zurück");
		b.waitFor("Als Entwurf speichern?");
		// Ja keeps the draft and Nein drops it, so store 1 must end with only the first draft.
		b.command("Ja");
		b.waitFor("|Eingang|");
		b.command("Antwort");
		b.type("", "Weg damit");
		b.command("Zurück");
		b.command("Nein");
		b.waitFor("|Eingang|");
		assertEquals("gabi: Entwurf;", b.call("store", 1));

		b.home();
		b.select("Nachrichten");
		b.select("Entwürfe");
		b.select("gabi: Entwurf");
		b.waitFor("|Verfassen|Entwurf");
		reply(b, null);
		a.waitStore(2, "hans: Entwurf;");
		b.home();
		b.select("Nachrichten");
		b.select("Gesendet");
		b.select("gabi: Entwurf");
		b.command("Antwort");
		reply(b, "Nochmal");
		a.waitStore(2, "hans: Nochmal;");

		b.home();
		b.select("Kontakte");
		b.select("Liste");
		// The contact list's send command goes straight to the compose screen, which reply then
		// completes.
		b.command("Nachr. senden");
		reply(b, "Vom Kontakt");
		a.waitStore(2, "hans: Vom Kontakt;");
	}

	/**
	 * Completes a compose: optional text, then Weiter to the recipient form, then sending it,
	 * after which the compose screen must show again.
	 */
	private static void reply(Phone phone, String text) throws Exception {
		phone.waitFor("|Verfassen|");
		if (text != null) phone.type("", text);
		phone.command("Weiter");
		phone.waitFor("|Senden an|");
		phone.sendHeldBack();
		phone.waitFor("|Verfassen|");
	}
}

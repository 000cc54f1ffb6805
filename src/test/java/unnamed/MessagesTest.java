/*
 * Fills the inbox and the drafts through Driver.addMessage, restarts the app, and then works the
 * inbox screens. It opens the details and the editor, deletes one entry, and deletes all entries.
 * Store 2 shows what the inbox holds after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The four folders, details, edit, delete, delete all, tidy, and the editor. */
public class MessagesTest {
	@Test
	public void foldersKeepTheirEntries() throws Exception {
		Phone phone = new Phone().offline();
		phone.select("Nachrichten");
		phone.select("Posteingang");
		phone.waitFor("Keine Nachrichten vorhanden.");
		phone.command("OK");
		phone.select("Verfassen");
		phone.waitFor("|Verfassen|");
		phone.command("Zurück");
		phone.waitFor("Verfassen;Posteingang;");
		// List 0 is the inbox, and its entries are listed newest first, as the next check shows.
		for (int i = 1; i <= 3; i++) phone.call("addMessage", "0", "anna", "Text " + i);
		phone.call("addMessage", "2", "bert", "Entwurf");
		// Only the record stores survive the restart, so the entries must have been saved there.
		phone.restart().select("Nachrichten");
		phone.select("Posteingang");
		phone.waitFor("anna: Text 3;anna: Text 2;anna: Text 1;");
		phone.select("anna: Text 2");
		assertTrue(phone.waitFor("|Nachricht|").contains("Von:anna;"));
		phone.command("Bearbeit.");
		phone.waitFor("|Verfassen|Text 2");
		phone.command("Zurück");
		phone.waitFor("Verfassen;Posteingang;");
		phone.select("Posteingang");
		phone.select("anna: Text 2");
		phone.command("Löschen");
		phone.waitFor("Text 1;");
		assertEquals("anna: Text 3;anna: Text 1;", phone.call("store", 2));
		phone.command("Zurück");
		phone.waitFor("|Eingang|");
		phone.command("Aufräumen");
		phone.command("Alle löschen");
		phone.waitFor("Alle Nachrichten werden gelöscht. Fortfahren?");
		phone.command("Ja");
		phone.waitFor("Verfassen;Posteingang;");
		// "Alle löschen" empties the inbox only, and the draft stays.
		assertEquals("", phone.call("store", 2));
		phone.select("Entwürfe");
		phone.waitFor("|Entwürfe|bert: Entwurf;");
	}
}

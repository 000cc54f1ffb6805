/*
 * Shows a contact's account id and, when editable, text fields for name and phone; otherwise it
 * shows them as read-only rows. Save copies the fields into the contact, rewrites it in store 5
 * and returns to the contacts list, which the constructor sets as the back screen. BaseForm
 * handles Back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

// A contact's details; where editable, name and phone number can be changed and saved.
public class ContactDetailsForm extends BaseForm {
	private final Contact contact;
	private TextField nameField;
	private TextField phoneField;

	public ContactDetailsForm(Contact contact) {
		this(contact, true);
	}

	public ContactDetailsForm(Contact contact, boolean editable) {
		super("Kontakt");
		this.contact = contact;
		setBackScreen(MySendApp.instance.getContactsList());
		addRow(this, "Benutzer ID:", contact.account);
		if (editable) {
			nameField = new TextField("Name", contact.name, 64, TextField.ANY);
			phoneField = new TextField("Telefon", contact.phoneNumber, 32, TextField.PHONENUMBER);
			append(nameField);
			append(phoneField);
			addCommand(MySendApp.saveCommand);
		} else {
			addRow(this, "Name:", contact.name);
			addRow(this, "Telefon:", contact.phoneNumber);
		}
	}

	public final void onCommand(Command command) {
		if (command == MySendApp.saveCommand) {
			// Save is added only in the editable branch, which is also the only place these fields
			// are created.
			contact.name = nameField.getString();
			contact.phoneNumber = phoneField.getString();
			MessageStore.getStore(5).update(contact);
			MySendApp.setScreen(backScreen);
		}
	}
}

package unnamed;

// The recipient, shown before sending; Senden goes to the listener set with setCommandListener.
public final class ContactSelectForm extends ContactDetailsForm {
	public ContactSelectForm(Contact contact, boolean editable) {
		super(contact, editable);
		setTitle("Senden an");
		addCommand(MySendApp.sendCommand);
	}
}

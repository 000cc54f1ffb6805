/*
 * A form with a single masked field; its save command hands the text to the current profile and
 * then confirms with a dialog that leads back to the form's back screen, set to the settings menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

// Sets the password of the open profile; an empty one removes it.
public final class PasswordForm extends BaseForm {
	private final TextField passwordField = new TextField("Passwort", "", 64, TextField.PASSWORD);

	public PasswordForm() {
		super("Sicherheit");
		setBackScreen(MySendApp.instance.getSettingsMenu());
		append(passwordField);
		addCommand(MySendApp.saveCommand);
	}

	public final void onCommand(Command command) {
		if (command == MySendApp.saveCommand) {
			MySendApp.instance.currentProfile.setPassword(passwordField.getString());
			Dialogs.show("Info", "Passwort gespeichert.", backScreen);
		}
	}
}

/*
 * The account form shown by getInstance is created once, with loginState 2 and its own progress
 * text. The protected constructor lets another form reuse the same fields with a different login
 * state and text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

// A new account: user id and password, then connect and register (loginState 2).
public class RegistrationForm extends BaseForm {
	private static RegistrationForm instance;
	private final TextField userField = new TextField("Benutzer ID", "", 64, TextField.NON_PREDICTIVE);
	private final TextField passwordField = new TextField("Passwort", "", 64, TextField.PASSWORD);
	private final int loginState;
	private final String progressText;

	public static RegistrationForm getInstance() {
		if (instance == null) instance = new RegistrationForm("Neu anlegen", 2, "Benutzerkonto anlegen...");
		return instance;
	}

	protected RegistrationForm(String title, int loginState, String progressText) {
		super(title);
		this.loginState = loginState;
		this.progressText = progressText;
		append(userField);
		append(passwordField);
		addCommand(MySendApp.nextCommand);
	}

	public final void onCommand(Command command) {
		if (command == MySendApp.nextCommand) {
			// The user id, password and login state are stored in Settings, and the progress
			// dialog is shown over this form, before ConnectionManager.connect() is called.
			Settings.username = userField.getString();
			Settings.password = passwordField.getString();
			Settings.loginState = loginState;
			Dialogs.show("Info", progressText, this);
			ConnectionManager.connect();
		}
	}
}

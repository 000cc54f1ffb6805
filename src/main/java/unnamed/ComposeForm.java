package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * The message editor. Weiter and Zurück go to handleCommand and sendOrDiscard, which hand them to
 * the app; ComposeScreen overrides both. Back on a form shown from here returns to the editor.
 */
public class ComposeForm extends MessageEditor {
	public String savedText = "";

	public ComposeForm() {
		super("Verfassen", "", 1000, TextField.ANY);
		addCommand(MySendApp.nextCommand);
		open(null);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == MySendApp.backCommand && displayable != this) MySendApp.setScreen(this);
		else if (command == MySendApp.backCommand) sendOrDiscard();
		else handleCommand(command);
	}

	public void handleCommand(Command command) {
		MySendApp.instance.commandAction(command, this);
	}

	public void sendOrDiscard() {
		MySendApp.instance.commandAction(MySendApp.backCommand, this);
	}

	// Asks whether the text is kept as a draft; Ja and Nein come back to handleCommand.
	public Alert createDiscardAlert() {
		Alert alert = new Alert("Info", "Als Entwurf speichern?", null, null);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(MySendApp.yesCommand);
		alert.addCommand(MySendApp.noCommand);
		alert.setCommandListener(this);
		return alert;
	}

	// null empties the box (MicroEmulator's TextBox does not take null).
	public void setString(String text) {
		super.setString(text == null ? "" : text);
	}
}

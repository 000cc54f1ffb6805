/*
 * Edits the connection preferences: the controls start from the current Settings values, and the
 * save command copies them back, clamps the ping interval and wait time, saves Settings and
 * returns to the settings menu.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class ConnectionSettingsForm extends BaseForm
{
public TextField pingIntervalField;
public ChoiceGroup reconnectChoice;
public ChoiceGroup connectOnStartChoice;
public TextField retriesField;
public TextField waitField;

public ConnectionSettingsForm() {
	super("Verbindung");
	// Numeric fields hold at most 4 digits, so every entered value lies between 0 and 9999 before
	// clamping.
	pingIntervalField = new TextField("Ping Intervall:", Settings.pingInterval + "", 4, TextField.NUMERIC);
	reconnectChoice = new ChoiceGroup("Wiederverbinden?", Choice.EXCLUSIVE, new String[] { "Ja", "Nein" }, null);
	connectOnStartChoice = new ChoiceGroup("Verbinden beim Start?", Choice.EXCLUSIVE, new String[] { "Ja", "Nein" }, null);
	retriesField = new TextField("Versuche:", Settings.reconnectAttempts + "", 4, TextField.NUMERIC);
	waitField = new TextField("Wartezeit:", Settings.reconnectWait + "", 4, TextField.NUMERIC);
	setBackScreen(MySendApp.instance.getSettingsMenu());
	// In both choice groups index 0 is Ja and index 1 is Nein, matching the == 0 tests on save.
	if (Settings.connectOnStart) {
		connectOnStartChoice.setSelectedIndex(0, true);
	} else {
		connectOnStartChoice.setSelectedIndex(1, true);
	}
	append(connectOnStartChoice);
	append(pingIntervalField);
	if (Settings.reconnectEnabled) {
		reconnectChoice.setSelectedIndex(0, true);
	} else {
		reconnectChoice.setSelectedIndex(1, true);
	}
	append(reconnectChoice);
	append(retriesField);
	append(waitField);
	addCommand(MySendApp.saveCommand);
}

public final void onCommand(Command command) {
	if (command == MySendApp.saveCommand) {
		Settings.pingInterval = parse(pingIntervalField);
		// Retries is not clamped; 0 leaves no attempts, so onConnectionLost shows the disconnect
		// dialog right away.
		Settings.reconnectAttempts = parse(retriesField);
		Settings.reconnectWait = parse(waitField);
		Settings.reconnectEnabled = (reconnectChoice.getSelectedIndex() == 0);
		Settings.connectOnStart = (connectOnStartChoice.getSelectedIndex() == 0);
		// E.g. an interval of 10 becomes 30 and 5000 becomes 1800; the field is rewritten so the
		// form shows the stored value.
		if (Settings.pingInterval < 30) {
			Settings.pingInterval = 30;
			pingIntervalField.setString("30");
		}
		if (Settings.pingInterval > 1800) {
			Settings.pingInterval = 1800;
			pingIntervalField.setString("1800");
		}
		// The wait has only a lower bound of 30 seconds.
		if (Settings.reconnectWait < 30) {
			Settings.reconnectWait = 30;
			waitField.setString("30");
		}
		Settings.save();
		MySendApp.setScreen(MySendApp.instance.getSettingsMenu());
	}
}

// An empty field counts as 0.
private static int parse(TextField field) {
	try {
		return Integer.parseInt(field.getString());
	} catch (NumberFormatException e) {
		return 0;
	}
}
}

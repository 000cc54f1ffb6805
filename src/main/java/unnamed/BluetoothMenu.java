/*
 * Shows a two-entry Bluetooth list: entry 0 starts a BluetoothExchange that sends and entry 1 one
 * that receives. When Settings finds no Bluetooth API class, an alert appears instead and stays
 * until it is dismissed. Back returns to the new-contact menu.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

public final class BluetoothMenu extends BaseList
{
public BluetoothMenu() {
	super("Bluetooth", new String[] { "Senden", "Empfangen" }, null);
	addCommand(MySendApp.backCommand);
	setCommandListener(this);
}

public final void selectOption(int id) {
	if (Settings.bluetoothSupported) {
		switch (id) {
		case 0:
			new BluetoothExchange(this).startSending();
		break;
		case 1:
			new BluetoothExchange(this).startReceiving();
		break;
		}
	} else {
		Alert alert = new Alert("Info", "Kein Bluetooth vorhanden.", null, null);
		alert.setTimeout(Alert.FOREVER);
		MySendApp.setScreen(alert);
	}
}

public final void handleCommand(Command command) {
	if (command == MySendApp.backCommand) {
		MySendApp.setScreen(MySendApp.instance.getNewContactMenu());
	}
}
}

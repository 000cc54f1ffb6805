package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Shown in place of the main menu when the platform kept the minimized app in front; Weiter reopens it.
public final class BackgroundScreen extends Form implements CommandListener {
	public static final BackgroundScreen instance = new BackgroundScreen();

	private BackgroundScreen() {
		super("mySend");
		append("mySend läuft im Hintergrund.");
		addCommand(MySendApp.nextCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		MySendApp.instance.onForeground();
	}
}

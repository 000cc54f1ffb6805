package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Shown in place of the main menu when the platform kept the minimized app in front; Weiter reopens it.
public final class LoadingScreen extends Form implements CommandListener {
	public static final LoadingScreen instance = new LoadingScreen();

	private LoadingScreen() {
		super("mySend");
		append("mySend läuft im Hintergrund.");
		addCommand(MySendApp.nextCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		MySendApp.instance.onForeground();
	}
}

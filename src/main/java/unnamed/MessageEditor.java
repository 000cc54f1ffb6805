/*
 * A TextBox whose only handled command is Back, which shows the screen given to open; subclasses
 * override commandAction for other commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// A text box; open(screen) gives it Back to that screen.
public class MessageEditor extends TextBox implements CommandListener {
	public Displayable previousScreen;

	public MessageEditor(String title, String text, int maxSize, int constraints) {
		super(title, text, maxSize, constraints);
	}

	public void open(Displayable screen) {
		previousScreen = screen;
		addCommand(MySendApp.backCommand);
		// The editor has no listener until open runs, so until then Back does nothing.
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == MySendApp.backCommand) MySendApp.setScreen(previousScreen);
	}
}

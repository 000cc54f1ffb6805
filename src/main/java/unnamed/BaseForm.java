package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A form with Back to its back screen. The form stays its own listener: other commands go to
 * onCommand and then, where another listener was set, to that listener with the back screen as the screen.
 */
public class BaseForm extends Form implements CommandListener {
	public Displayable backScreen;
	private CommandListener listener;

	public BaseForm(String title) {
		super(title);
		addCommand(MySendApp.backCommand);
		super.setCommandListener(this);
	}

	public void setBackScreen(Displayable screen) {
		backScreen = screen;
	}

	public static void addRow(Form form, String label, String text) {
		form.append(new StringItem(label, text));
	}

	public void setCommandListener(CommandListener commandListener) {
		if (commandListener != this) listener = commandListener;
		super.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == MySendApp.backCommand) MySendApp.setScreen(backScreen);
		else {
			onCommand(command);
			if (listener != null) listener.commandAction(command, backScreen);
		}
	}

	public void onCommand(Command command) {
	}
}

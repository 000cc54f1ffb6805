package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

// A menu list. Where it is its own listener, a selection goes to selectOption and other commands to handleCommand.
public class BaseList extends List implements CommandListener {
	public static final Command selectCommand = List.SELECT_COMMAND;
	// The screen to show once the list is emptied.
	public Displayable returnScreen;

	public BaseList(String title, int type) {
		super(title, type);
	}

	public BaseList(String title, int type, String[] labels, Image[] icons) {
		super(title, type, labels, icons);
	}

	public BaseList(String title, String[] labels, Image[] icons) {
		this(title, List.IMPLICIT, labels, icons);
	}

	// MicroEmulator lays a list out on its event thread without a lock, so a label set from another thread can
	// clear an icon while it is measured, and the event thread then dies. The change runs on that thread.
	public void set(final int index, final String label, final Image icon) {
		MySendApp.getDisplay().callSerially(new Runnable() {
			public void run() {
				BaseList.super.set(index, label, icon);
			}
		});
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == selectCommand) selectOption(getSelectedIndex());
		else handleCommand(command);
	}

	public void selectOption(int index) {
	}

	public void handleCommand(Command command) {
	}
}

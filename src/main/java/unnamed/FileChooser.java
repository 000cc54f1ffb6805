package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Browses the JSR-75 file systems, starting at the roots. Selecting a folder opens it; selecting a
 * file, or Zurück, goes to the listener.
 */
public final class FileChooser extends List implements CommandListener {
	public CommandListener listener;
	private String folder = "";
	// The screen to return to where the phone does not show the listener's current item (MicroEmulator).
	private final Displayable previous = MySendApp.getCurrentScreen();

	public FileChooser() throws Exception {
		super("Datei wählen", List.IMPLICIT);
		Class.forName("javax.microedition.io.file.FileConnection");
		addCommand(MySendApp.backCommand);
		setCommandListener(this);
		show(FileSystemRegistry.listRoots());
	}

	private void show(Enumeration names) {
		deleteAll();
		while (names.hasMoreElements()) append((String)names.nextElement(), null);
	}

	// The URL of the selected entry.
	public final String getPath() {
		return "file:///" + folder + getString(getSelectedIndex());
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == BaseList.selectCommand && getString(getSelectedIndex()).endsWith("/")) {
			try {
				FileConnection connection = (FileConnection)Connector.open(getPath(), Connector.READ);
				Enumeration names = connection.list();
				folder = folder + getString(getSelectedIndex());
				show(names);
				connection.close();
			} catch (Exception e) {
				Dialogs.show("Fehler", e.toString(), this);
			}
		} else {
			listener.commandAction(command, this);
			if (MySendApp.getCurrentScreen() == this) MySendApp.setScreen(previous);
		}
	}
}

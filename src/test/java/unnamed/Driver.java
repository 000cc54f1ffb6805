package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/** Runs inside one phone's class loader and works its screens the way a user would. */
public final class Driver {
	public static void start(String jad) throws Exception {
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(jad))) {
			if (!line.startsWith("MIDlet-Name: ")) continue;
			Field home = org.microemu.app.Config.class.getDeclaredField("meHome");
			home.setAccessible(true);
			home.set(null, new java.io.File("target/home/" + line.substring(13)));
		}
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "unnamed.MySendMIDlet", "--propertiesjad", jad, "--rms", "file"});
	}

	/** Starts the app again as after switching the phone off: only the record stores are kept. */
	public static void restart(String jad) throws Exception {
		MessageStore.stores.clear();
		RegisteredLists.lists.removeAllElements();
		Settings.pingInterval = 0;
		Settings.loginState = 1;
		set("ConnectionTestForm.instance", null);
		start(jad);
	}

	private static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	/** Kind, title and content of the current screen. */
	public static String screen() {
		Displayable d = current();
		if (d == null) return "none";
		StringBuffer s = new StringBuffer(d.getClass().getName()).append('|').append(d.getTitle()).append('|');
		if (d instanceof Alert) s.append(((Alert)d).getString());
		if (d instanceof TextBox) s.append(((TextBox)d).getString());
		if (d instanceof List) for (int i = 0; i < ((List)d).size(); i++) s.append(((List)d).getImage(i) != null ? "*" : "").append(((List)d).getString(i)).append(';');
		if (d instanceof Form) for (int i = 0; i < ((Form)d).size(); i++) s.append(describe(((Form)d).get(i))).append(';');
		return s.toString();
	}

	private static String describe(Item item) {
		String label = item.getLabel() == null ? "" : item.getLabel();
		if (item instanceof StringItem) return label + ((StringItem)item).getText();
		if (item instanceof TextField) return label + "=" + ((TextField)item).getString();
		if (item instanceof Gauge) return label + "=" + ((Gauge)item).getValue();
		if (item instanceof ChoiceGroup) return label + "=" + ((ChoiceGroup)item).getSelectedIndex();
		return label;
	}

	/** The title of the screen that dismissing an alert shows: MicroEmulator keeps one such screen for all alerts. */
	public static String next() throws Exception {
		Field next = Alert.class.getDeclaredField("nextDisplayable");
		next.setAccessible(true);
		return next.get(null) == null ? null : ((Displayable)next.get(null)).getTitle();
	}

	/** Selects the first entry starting with the text in the current list. */
	public static void select(String text) throws Exception {
		if (!(current() instanceof List)) throw new IllegalStateException("no list: " + screen());
		List list = (List)current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(text)) {
				final int index = i;
				// As a key press, the entry is marked and chosen in one step, so the app can't move the mark between.
				fire(List.SELECT_COMMAND, list, () -> list.setSelectedIndex(index, true));
				return;
			}
		}
		throw new IllegalStateException("no entry " + text + " in " + screen());
	}

	/** Gives the command with this label on the current screen. */
	public static void command(String label) throws Exception {
		Displayable d = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector list = (Vector)commands.invoke(d);
		for (int i = 0; i < list.size(); i++) {
			if (((Command)list.elementAt(i)).getLabel().equals(label)) {
				fire((Command)list.elementAt(i), d, () -> {});
				return;
			}
		}
		if (d instanceof Alert && label.equals("OK")) fire(Alert.DISMISS_COMMAND, d, () -> {});
		else throw new IllegalStateException("no command " + label + " on " + screen());
	}

	private static void fire(Command command, Displayable d, Runnable press) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		CommandListener target = (CommandListener)listener.invoke(d);
		// As on the phone, the app's listener gets the command on the event thread; the emulator's own directly.
		if (target == null || command == Alert.DISMISS_COMMAND) {
			press.run();
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().commandAction(command, d);
		} else Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			press.run();
			target.commandAction(command, d);
		});
		sync();
		sync();
	}

	/** Waits, with a bound, until the phone's event queue has shown the screens asked for so far; false when it did not. */
	public static boolean sync() throws InterruptedException {
		final boolean[] done = new boolean[1];
		Display display;
		// Beenden closes the app: once its context is gone there is no queue left to wait for.
		try { display = Display.getDisplay(MIDletBridge.getCurrentMIDlet()); } catch (NullPointerException closed) { return true; }
		display.callSerially(() -> {
			synchronized (done) {
				done[0] = true;
				done.notifyAll();
			}
		});
		synchronized (done) {
			for (int i = 0; i < 50 && !done[0]; i++) done.wait(100);
			return done[0];
		}
	}

	private static Item item(String label) {
		Form form = (Form)current();
		for (int i = 0; i < form.size(); i++) if (describe(form.get(i)).startsWith(label)) return form.get(i);
		throw new IllegalStateException("no item " + label + " on " + screen());
	}

	/** Types into the current text box, or into the field with this label, as the user's last key. */
	public static void type(String label, String text) throws Exception {
		if (current() instanceof TextBox) {
			TextBox box = (TextBox)current();
			box.delete(0, box.size());
			box.insert(text, 0);
			return;
		}
		Item item = item(label);
		if (item instanceof TextField) ((TextField)item).setString(text);
		else if (item instanceof Gauge) ((Gauge)item).setValue(Integer.parseInt(text));
		else ((ChoiceGroup)item).setSelectedIndex(Integer.parseInt(text), true);
		Field listener = Form.class.getDeclaredField("itemStateListener");
		listener.setAccessible(true);
		if (listener.get(current()) != null) ((ItemStateListener)listener.get(current())).itemStateChanged(item);
		sync();
	}

	/** Gives the item's command with this label, or its default command. */
	public static void itemCommand(String label, String command) throws Exception {
		Item item = item(label);
		Field commands = Item.class.getDeclaredField("commands");
		commands.setAccessible(true);
		Vector list = (Vector)commands.get(item);
		Field def = Item.class.getDeclaredField("defaultCommand");
		def.setAccessible(true);
		Command found = (Command)def.get(item);
		for (int i = 0; i < list.size(); i++) if (((Command)list.elementAt(i)).getLabel().equals(command)) found = (Command)list.elementAt(i);
		Field listener = Item.class.getDeclaredField("commandListener");
		listener.setAccessible(true);
		((ItemCommandListener)listener.get(item)).commandAction(found, item);
		sync();
	}

	/** Reads or writes a static field, "Class.field" in this package. */
	public static String get(String name) throws Exception {
		return String.valueOf(field(name).get(null));
	}

	public static void set(String name, String value) throws Exception {
		Field f = field(name);
		if (f.getType() == int.class) f.setInt(null, Integer.parseInt(value));
		else if (f.getType() == boolean.class) f.setBoolean(null, Boolean.valueOf(value).booleanValue());
		else f.set(null, value);
	}

	public static void run(String name) throws Exception {
		int dot = name.lastIndexOf('.');
		Class.forName("unnamed." + name.substring(0, dot)).getMethod(name.substring(dot + 1)).invoke(null);
	}

	private static Field field(String name) throws Exception {
		int dot = name.lastIndexOf('.');
		Field f = Class.forName("unnamed." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		return f;
	}

	/** The platform brings the app back to the foreground. */
	public static void resume() throws Exception {
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
	}

	/** Adds a message through the folder list (0 inbox, 1 outbox, 2 drafts, 3 sent). */
	public static void addMessage(String list, String name, String text) {
		Message message = new Message(Integer.parseInt(list) == 0 ? 2 : 1);
		message.recipientName = name;
		message.text = text;
		MySendApp.getMessageListById(Integer.parseInt(list)).addEntry(message);
	}

	/** The contact's numbers: its keyCode, accountCode and key record. */
	public static String contact(String account) {
		Contact c = (Contact)MessageStore.getStore(5).getAt(MessageStore.getStore(5).findIndex(account));
		return c.keyCode + ":" + c.accountCode + ":" + c.keyRecordId;
	}

	/** The labels of the entries of a store. */
	public static String store(int number) {
		String[] labels = MessageStore.getStore(number).getLabels();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < labels.length; i++) s.append(labels[i]).append(';');
		return s.toString();
	}

	/** A message to the contact as Codec encodes it, and the sender and text Codec decodes from such bytes. */
	public static byte[] encode(String account, String text) {
		Message message = new Message(1);
		message.text = text;
		return Codec.encode(message, (Contact)MessageStore.getStore(5).getAt(MessageStore.getStore(5).findIndex(account)));
	}

	public static String decode(byte[] data) {
		Message message = Codec.decode(data);
		return message.recipientName + ":" + message.text;
	}
}

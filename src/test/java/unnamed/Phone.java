package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.MessagingServer;

/** One phone: a MicroEmulator with the app in a class loader of its own, worked through Driver. */
public final class Phone {
	private static MessagingServer server;
	private final ClassLoader loader;
	private final Class<?> driver;
	// Each phone keeps its record stores under a MIDlet-Name of its own.
	private final String name = "mySend-" + System.nanoTime();
	// Where the jad points the app; null for the server stand-in.
	public String serverAddress;

	public Phone() throws Exception {
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++) urls[i] = new File(path[i]).toURI().toURL();
		loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		driver = loader.loadClass("unnamed.Driver");
	}

	public static synchronized MessagingServer server() throws Exception {
		if (server == null) server = new MessagingServer(0);
		return server;
	}

	/** The app's manifest as a jad, pointed at the server stand-in. */
	public String jad() throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/resources/META-INF/MANIFEST.MF")), "UTF-8");
		File jad = new File("target/" + name + ".jad");
		manifest = manifest.replaceAll("MIDlet-Name: .*", "MIDlet-Name: " + name);
		Files.write(jad.toPath(), manifest.replaceAll("MySend-Server: .*", "MySend-Server: " + (serverAddress != null ? serverAddress : "127.0.0.1:" + server().getPort())).getBytes("UTF-8"));
		return jad.getAbsolutePath();
	}

	/** Calls the driver; where the screen is not there yet, tries again within a bound. */
	public Object call(String name, Object... args) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				return invoke(name, args);
			} catch (IllegalStateException | ClassCastException e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(50);
			}
		}
	}

	private Object invoke(String name, Object... args) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			for (Method m : driver.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
			throw new NoSuchMethodException(name);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) throw (Exception)e.getCause();
			throw new AssertionError(e.getCause());
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	public Phone start() throws Exception {
		call("start", jad());
		waitFor("|");
		return this;
	}

	public Phone restart() throws Exception {
		call("restart", jad());
		return this;
	}

	public String screen() throws Exception {
		return (String)call("screen");
	}

	/** Waits, with a bound, until the screen shows the text. */
	public String waitFor(String text) throws Exception {
		return waitFor(text, 20000);
	}

	public String waitFor(String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		String screen;
		while (!(screen = screen()).contains(text)) {
			if (System.currentTimeMillis() > end) fail("waited for " + text + ", screen: " + screen);
			Thread.sleep(50);
		}
		return screen;
	}

	/** Waits, with a bound, until the static field holds the value. */
	public void waitField(String field, Object value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!get(field).equals(String.valueOf(value))) {
			if (System.currentTimeMillis() > end) fail(field + " is " + get(field) + ", not " + value);
			Thread.sleep(50);
		}
	}

	public void select(String text) throws Exception {
		call("select", text);
	}

	public void command(String label) throws Exception {
		call("command", label);
	}

	public void type(String label, String text) throws Exception {
		call("type", label, text);
	}

	public void itemCommand(String item, String command) throws Exception {
		call("itemCommand", item, command);
	}

	public String get(String field) throws Exception {
		return (String)call("get", field);
	}

	public void set(String field, Object value) throws Exception {
		call("set", field, String.valueOf(value));
	}

	/** The user asks the other phone's user to be a contact, who accepts; both end on the main menu. */
	public static void befriend(Phone asking, Phone asked, String askedUser) throws Exception {
		asking.select("Kontakte");
		asking.select("Neuer Kontakt");
		asking.select("Online");
		asking.type("Benutzer ID", askedUser);
		asking.command("Senden");
		asking.waitFor("...gesendet.");
		asked.settle();
		asked.select("Nachrichten");
		asked.select("Posteingang");
		asked.select(asking.get("Settings.username"));
		asked.waitFor("Neuen Kontakt hinzufügen: " + asking.get("Settings.username") + "?");
		asked.command("Ja");
		asked.waitFor("Benutzer ID:" + asking.get("Settings.username"));
		asking.waitFor("Neuer Kontakt hinzugefügt: " + askedUser);
		asking.command("OK");
		asking.waitFor("Liste;Neuer Kontakt;");
		asking.command("Zurück");
		asking.waitFor("|mySend beta|");
		asked.command("Zurück");
		asked.waitFor("|Kontakte|");
		asked.command("Zurück");
		asked.waitFor("Liste;Neuer Kontakt;");
		asked.command("Zurück");
		asked.waitFor("|mySend beta|");
	}

	/** From the main menu: Nachrichten > Verfassen, the text, Weiter, the contact, Senden. */
	public void send(String text, String contact) throws Exception {
		select("Nachrichten");
		select("Verfassen");
		type("", text);
		command("Weiter");
		waitFor("|Senden an|");
		select(contact);
		waitFor("Benutzer ID:" + contact);
		sendHeldBack();
	}

	/** Senden while the server holds the answer back a moment: meanwhile the phone's display stays free. */
	public void sendHeldBack() throws Exception {
		synchronized (server()) {
			command("Senden");
			assertTrue("display busy while sending", (Boolean)call("sync"));
		}
	}

	/** Waits, with a bound, until the labels of the store start with the text. */
	public void waitStore(int store, String start) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !call("store", store).toString().startsWith(start); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) fail("store " + store + ": " + call("store", store));
		}
	}

	/** From a list or menu back to the main menu. */
	public void home() throws Exception {
		while (!screen().contains("|mySend beta|")) {
			String before = screen();
			command("Zurück");
			for (long end = System.currentTimeMillis() + 5000; screen().equals(before) && System.currentTimeMillis() < end;) Thread.sleep(20);
		}
	}

	/** Waits until a new-message signal came and its overlay has gone. */
	public void settle() throws Exception {
		waitField("MessageSignal.notificationPending", true);
		waitField("MessageSignal.overlayActive", false);
	}

	/** Starts on the main menu, not connected. */
	public Phone offline() throws Exception {
		set("Settings.loginState", 0);
		set("Settings.connectOnStart", false);
		return start();
	}

	/** Starts on the main menu, logged in as the user (the account is made on the stand-in). */
	public Phone online(String user) throws Exception {
		server().addAccount(user, "pw-" + user);
		set("Settings.username", user);
		set("Settings.password", "pw-" + user);
		set("Settings.loginState", 0);
		start();
		waitFor("Online;");
		return this;
	}
}

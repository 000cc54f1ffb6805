/*
 * Keeps every preference as a static field and persists most of them through one Settings record,
 * id 1 in MessageStore store 8. saveTo and readFrom write and read the fields in one fixed order,
 * which must stay identical in both methods. load() reads record 1 or adds a default one, and
 * save() writes the current static values back.
 */
package unnamed;

public final class Settings extends StoreEntry
{
public static String dateFormat = "dd.mm.yy";
public static String ringtoneFile = "bitte w\u00e4hlen";
/**
 * Evaluated once when the class loads, by checking whether the Bluetooth API class can be found.
 */
public static final boolean bluetoothSupported = isClassAvailable("javax.bluetooth.LocalDevice");

/**
 * Values used elsewhere: 2 makes the next key exchange send a registration, 3 turns a lost
 * connection into a failed-login alert and is cleared at login, and 0 is set after a login or
 * registration.
 */
public static int loginState = 1;
public static Settings instance;
/**
 * readFrom reads into these existing arrays rather than replacing them.
 */
public static byte[] iv = new byte[8];
public static byte[] key = new byte[32];
public static String username = "";
public static String password = "";
public static String email = "";
public static String displayName = "";
/**
 * pingInterval, reconnectWait and responseTimeout are in seconds and are multiplied by 1000 where
 * used; errorVibrationLength is in milliseconds.
 */
public static int pingInterval = 900;
public static boolean reconnectEnabled = true;
public static int reconnectWait = 120;
public static int reconnectAttempts = 10;
public static int responseTimeout = 30;
public static boolean saveSentMessages = true;
public static int bufferSize = 2000;
public static String serverName = "";
public static int displayTimeout = 300;
public static int errorVibrationLength = 600;
public static String serverAddress = "203.0.113.36:6669";
public static String termsUrl = "http://wap.messenger.example/agb.wml";
public static boolean numberMessages = false;
public static boolean showSendStatus = true;
/**
 * Server clock minus local clock in ms, set at each login and added to send times.
 */
public static long timeOffset = 0;
public static int signalVolume = 50;
public static boolean playSounds = true;
public static boolean autoScroll = true;
public static int vibrationLength = 10;
public static int vibrationCount = 3;
public static boolean saveHistory = true;
public static boolean standardRingtone = true;
public static boolean sendOutboxOnLogin = false;
public static boolean keepScreenOn = false;
public static boolean connectOnStart = true;
public static boolean accountEnabled = false;

/**
 * Any Throwable, not just a missing class, counts as unavailable.
 */
private static boolean isClassAvailable(String className) {
	try {
		Class.forName(className);
		return true;
	} catch (ClassNotFoundException e) {
		return false;
	} catch (Throwable t) {
		return false;
	}
}

private static Settings getInstance() {
	if (instance == null) {
		instance = new Settings();
		// recordId 1 makes save() update the first record.
		instance.recordId = 1;
	}
	return instance;
}

/**
 * displayName, termsUrl, playSounds and autoScroll are not written, so they return to their
 * initial values on each start.
 */
public final void saveTo(DataWriter writer) {
	writer.write(username);
	writer.write(password);
	writer.write(email);
	writer.write(pingInterval);
	writer.write(reconnectEnabled);
	writer.write(reconnectWait);
	writer.write(reconnectAttempts);
	writer.write(responseTimeout);
	writer.write(saveSentMessages);
	writer.write(bufferSize);
	writer.write(iv);
	writer.write(key);
	writer.write(serverName);
	writer.write(loginState);
	writer.write(displayTimeout);
	writer.write(errorVibrationLength);
	writer.write(serverAddress);
	writer.write(showSendStatus);
	writer.write(timeOffset);
	writer.write(numberMessages);
	writer.write(signalVolume);
	writer.write(vibrationLength);
	writer.write(saveHistory);
	writer.write(ringtoneFile);
	writer.write(sendOutboxOnLogin);
	writer.write(vibrationCount);
	writer.write(keepScreenOn);
	writer.write(dateFormat);
	writer.write(standardRingtone);
	writer.write(connectOnStart);
	writer.write(accountEnabled);
}

/**
 * Assigns the static fields, so reading any Settings record replaces the global values; the order
 * must mirror saveTo exactly, or later fields receive shifted values.
 */
public final void readFrom(DataReader reader) {
	username = reader.readString();
	password = reader.readString();
	email = reader.readString();
	pingInterval = reader.readInt();
	reconnectEnabled = reader.readBoolean();
	reconnectWait = reader.readInt();
	reconnectAttempts = reader.readInt();
	responseTimeout = reader.readInt();
	saveSentMessages = reader.readBoolean();
	bufferSize = reader.readInt();
	reader.readBytes(iv);
	reader.readBytes(key);
	serverName = reader.readString();
	loginState = reader.readInt();
	displayTimeout = reader.readInt();
	errorVibrationLength = reader.readInt();
	serverAddress = reader.readString();
	showSendStatus = reader.readBoolean();
	timeOffset = reader.readLong();
	numberMessages = reader.readBoolean();
	signalVolume = reader.readInt();
	vibrationLength = reader.readInt();
	saveHistory = reader.readBoolean();
	ringtoneFile = reader.readString();
	sendOutboxOnLogin = reader.readBoolean();
	vibrationCount = reader.readInt();
	keepScreenOn = reader.readBoolean();
	dateFormat = reader.readString();
	standardRingtone = reader.readBoolean();
	connectOnStart = reader.readBoolean();
	accountEnabled = reader.readBoolean();
}

public final String getTitle() {
	return "Options";
}

public final byte getIconNumber() {
	return 0;
}

public static void save() {
	// Goes through getInstance, so it also works when load() found no record.
	MessageStore.getStore(8).update(getInstance());
}

public static void load() {
	// Any store failure is swallowed, leaving the initial defaults in place.
	try {
		int records = MessageStore.getStore(8).getNumRecords();
		// Entry 1 replaces instance when the store has records; if there are none, or the entry is
		// null, a default instance is added.
		if (records > 0) {
			instance = (Settings) MessageStore.getStore(8).getEntry(1);
		}
		if (instance == null) {
			MessageStore.getStore(8).add(getInstance());
		}
		MessageStore.getStore(8).flush();
	} catch (Exception e) {
	}
}
}

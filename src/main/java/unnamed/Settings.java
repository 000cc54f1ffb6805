package unnamed;

public final class Settings extends BaseSettings
{
public static String dateFormat = "dd.mm.yy";
public static String promptText = "bitte w\u00e4hlen";
public static final boolean bluetoothSupported = isClassAvailable("javax.bluetooth.LocalDevice");

public static int loginState = 1;
public static Settings instance;
public static byte[] iv = new byte[8];
public static byte[] key = new byte[32];
public static String username = "";
public static String password = "";
public static String email = "";
public static String displayName = "";
public static int pingInterval = 900;
public static boolean reconnectEnabled = true;
public static int reconnectWait = 120;
public static int reconnectAttempts = 10;
public static int responseTimeout = 30;
public static boolean logEnabled = true;
public static int bufferSize = 2000;
public static String serverName = "";
public static int displayTimeout = 300;
public static int messageRetention = 600;
public static String serverAddress = "203.0.113.36:6669";
public static String termsUrl = "http://wap.messenger.example/agb.wml";
public static boolean debugMode = false;
public static boolean showSendStatus = true;
public static long timeOffset = 0;
public static int historyLimit = 50;
public static boolean playSounds = true;
public static boolean autoScroll = true;
public static int pageSize = 10;
public static int retryLimit = 3;
public static boolean saveHistory = true;
public static boolean showNotifications = true;
public static boolean openChatOnLogin = false;
public static boolean keepScreenOn = false;
public static boolean connectOnStart = true;
public static boolean showDebugInfo = false;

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
		instance.recordId = 1;
	}
	return instance;
}

public final void saveTo(DataWriter writer) {
	writer.write(username);
	writer.write(password);
	writer.write(email);
	writer.write(pingInterval);
	writer.write(reconnectEnabled);
	writer.write(reconnectWait);
	writer.write(reconnectAttempts);
	writer.write(responseTimeout);
	writer.write(logEnabled);
	writer.write(bufferSize);
	writer.write(iv);
	writer.write(key);
	writer.write(serverName);
	writer.write(loginState);
	writer.write(displayTimeout);
	writer.write(messageRetention);
	writer.write(serverAddress);
	writer.write(showSendStatus);
	writer.write(timeOffset);
	writer.write(debugMode);
	writer.write(historyLimit);
	writer.write(pageSize);
	writer.write(saveHistory);
	writer.write(promptText);
	writer.write(openChatOnLogin);
	writer.write(retryLimit);
	writer.write(keepScreenOn);
	writer.write(dateFormat);
	writer.write(showNotifications);
	writer.write(connectOnStart);
	writer.write(showDebugInfo);
}

public final void readFrom(DataReader reader) {
	username = reader.readString();
	password = reader.readString();
	email = reader.readString();
	pingInterval = reader.readInt();
	reconnectEnabled = reader.readBoolean();
	reconnectWait = reader.readInt();
	reconnectAttempts = reader.readInt();
	responseTimeout = reader.readInt();
	logEnabled = reader.readBoolean();
	bufferSize = reader.readInt();
	reader.readBytes(iv);
	reader.readBytes(key);
	serverName = reader.readString();
	loginState = reader.readInt();
	displayTimeout = reader.readInt();
	messageRetention = reader.readInt();
	serverAddress = reader.readString();
	showSendStatus = reader.readBoolean();
	timeOffset = reader.readLong();
	debugMode = reader.readBoolean();
	historyLimit = reader.readInt();
	pageSize = reader.readInt();
	saveHistory = reader.readBoolean();
	promptText = reader.readString();
	openChatOnLogin = reader.readBoolean();
	retryLimit = reader.readInt();
	keepScreenOn = reader.readBoolean();
	dateFormat = reader.readString();
	showNotifications = reader.readBoolean();
	connectOnStart = reader.readBoolean();
	showDebugInfo = reader.readBoolean();
}

public final String getTitle() {
	return "Options";
}

public final byte getType() {
	return 0;
}

public static void save() {
	MessageStore.getStore(8).update(getInstance());
}

public static void load() {
	try {
		int records = MessageStore.getStore(8).getNumRecords();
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

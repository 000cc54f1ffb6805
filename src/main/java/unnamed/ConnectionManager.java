/*
 * Controls the single server connection through static state. connect() opens a ServerConnection,
 * startLogin() sends a type-50 packet with a fresh public key, and handleIncoming() dispatches
 * each server packet by type. Type 51 sets the derived key and sends a registration or
 * credentials, 66 completes login, 73 hands a delivery result through resultLock to a thread
 * blocked in sendAndAwaitResult, and 34 files incoming messages. Each handled packet restarts the
 * one-shot ping timer, and onConnectionLost() either schedules a CountdownTask on the shared timer
 * or falls back to the offline menu state.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;

public final class ConnectionManager
{
/**
 * One Timer runs both the ping task and the reconnect countdown.
 */
public static final Timer timer = new Timer();
private static PingTask pingTask = new PingTask();
private static CountdownTask reconnectTask;
private static ServerConnection socketConnection;
/**
 * Set by disconnect() and cleared by connect(), so onConnectionLost can tell a user-requested
 * close from a dropped link.
 */
public static boolean userDisconnected = false;
/**
 * Counts reconnects since the last login: CountdownTask increments it each time it calls
 * connect(), and onLoggedIn resets it to 0.
 */
public static int reconnectAttempts;
public static boolean reconnecting = false;
/**
 * 3 is the value left when no delivery answer arrives; notifyResult overwrites it under
 * resultLock.
 */
public static int deliveryResult = 3;
private static Object resultLock = new Object();

public static boolean isNotConnected() {
	return !isConnected();
}

public static boolean isConnected() {
	// Only a connection whose state equals 2 counts as connected; after closeSocket or a loss the
	// field is null, which reads as not connected.
	if (socketConnection != null && socketConnection.state == 2) {
		return true;
	}
	return false;
}

/**
 * Cancels any running countdown first so a scheduled reconnect cannot fire on top of this one,
 * then replaces the connection object.
 */
public static synchronized void connect() {
	cancelReconnect();
	userDisconnected = false;
	reconnecting = false;
	MySendApp.instance.getMainMenu().set(0, "Verbinden...", null);
	socketConnection = new ServerConnection("socket://" + Settings.serverAddress);
}

public static void cancelReconnect() {
	if (reconnectTask != null) {
		reconnectTask.cancel();
		reconnectTask = null;
	}
	reconnecting = false;
}

public static void disconnect() {
	cancelReconnect();
	userDisconnected = true;
	closeSocket();
}

public static void closeSocket() {
	// The field is cleared before close() so that isConnected and sendPacket stop using this
	// connection while it closes.
	if (socketConnection != null) {
		ServerConnection connection = socketConnection;
		socketConnection = null;
		connection.close();
	}
}

/**
 * Needs an open socketConnection; case 51 uses the KeyExchange stored on it again to derive the
 * key from the server's reply.
 */
public static void startLogin() {
	MySendApp.instance.getMainMenu().set(0, "Login...", null);
	MySendApp.instance.getConnectionMenu().setSelectedIndex(1, true);
	socketConnection.keyExchange = new KeyExchange();
	MessageRequest request = new MessageRequest(50, 1);
	request.addField(socketConnection.keyExchange.generatePublicKey());
	socketConnection.send(request);
}

public static void onConnectionLost() {
	// notifyAll wakes a thread waiting in sendAndAwaitResult at once; unless a result had already
	// arrived, deliveryResult is still 3 and the send reports no answer.
	socketConnection = null;
	synchronized (resultLock) {
		resultLock.notifyAll();
	}
	pingTask.release();
	pingTask.cancel();
	// With loginState 3 the loss is reported as a failed login, and no reconnect is tried.
	if (Settings.loginState == 3) {
		Alert alert = new Alert("Info");
		alert.setString("Login fehlgeschlagen.");
		alert.setTimeout(Alert.FOREVER);
		MySendApp.showAlert(alert, LoginForm.getInstance());
	} else if (!userDisconnected) {
		// Reconnects only while attempts remain: with 10 allowed and 10 made the difference is 0,
		// so the dialog shows instead. The countdown ticks every 1000 ms starting now and calls
		// connect() after reconnectWait seconds, 120 s by default.
		if (Settings.reconnectAttempts - reconnectAttempts > 0 && Settings.reconnectEnabled) {
			if (reconnectTask == null) {
				reconnectTask = new CountdownTask(System.currentTimeMillis() + Settings.reconnectWait * 1000);
			}
			timer.schedule(reconnectTask, 0, 1000);
			reconnecting = true;
			// Returning here leaves the menu showing the countdown rather than Offline.
			return;
		} else {
			Dialogs.show("Info", "Verbindung getrennt.");
		}
	}
	// Every other path ends offline: the menu entry and connection menu are reset, followed by a
	// 100 ms vibration.
	cancelReconnect();
	MySendApp.instance.getMainMenu().set(0, "Offline", MySendApp.instance.offIcon);
	MySendApp.instance.getConnectionMenu().setSelectedIndex(0, true);
	vibrateAlert();
}

private static void vibrateAlert() {
	MySendApp.display.vibrate(100);
}

private static void onLoggedIn() {
	MySendApp.instance.getMainMenu().set(0, "Online", MySendApp.instance.onIcon);
	MySendApp.instance.getMainMenu().setSelectedIndex(1, true);
	reconnectAttempts = 0;
	if (Settings.sendOutboxOnLogin) {
		// Sends the outbox as if the user had chosen send-all on list 1.
		MySendApp.instance.commandAction(MySendApp.sendAllCommand, MySendApp.getMessageListById(1));
	}
}

/**
 * Called only after case 51 has set the session key, or after a successful registration on the
 * same connection.
 */
private static void sendCredentials() {
	MessageRequest request = new MessageRequest(65, 2);
	request.addField(Settings.username);
	request.addField(Settings.password);
	request.addField(MySendApp.appVersion);
	sendPacket(request);
}

public static void sendRegistration() {
	MessageRequest request = new MessageRequest(36);
	request.addField(Settings.username);
	request.addField(Settings.password);
	request.addField(Settings.displayName);
	// A property the device does not define appears as "null" through string concatenation.
	request
			.addField("Platform: " + System.getProperty("microedition.platform") + " | " + "Configuration: " + System.getProperty("microedition.configuration") + " | " + "Profiles: "
					+ System.getProperty("microedition.profiles") + " | " + "Encoding: " + System.getProperty("microedition.encoding") + " | " + "Locale: "
					+ System.getProperty("microedition.locale") + " | ");
	request.addField(MySendApp.appVersion);
	sendPacket(request);
}

private static void restartPingTimer() {
	// The old task is released and cancelled before a new one-shot task is scheduled pingInterval
	// seconds ahead (900 s by default), so incoming traffic keeps postponing the ping.
	if (pingTask != null) {
		pingTask.release();
		pingTask.cancel();
	}
	pingTask = new PingTask();
	timer.schedule(pingTask, Settings.pingInterval * 1000);
}

public static boolean sendPacket(MessageRequest request) {
	// Returns false when there is no connection, so sendAndAwaitResult skips its wait.
	if (socketConnection != null) {
		return socketConnection.send(request);
	}
	return false;
}

public static long getBytesSent() {
	return ServerConnection.bytesSent;
}

public static long getBytesReceived() {
	return ServerConnection.bytesReceived;
}

public static long getPacketsSent() {
	return ServerConnection.packetsSent;
}

/**
 * recipient must be non-null because its name is read; the message is placed in folder 3.
 */
public static Message createMessage(Contact recipient, String text) {
	Message message = new Message();
	message.setFolder(3);
	message.text = text;
	message.setRecipient(recipient);
	message.recipientName = recipient.name;
	return message;
}

public static int sendMessage(Message message) {
	if (isConnected()) {
		// sendTime follows the server clock: timeOffset is server minus local time, set at login,
		// so a server 5000 ms ahead adds 5000.
		message.sendTime = System.currentTimeMillis() + Settings.timeOffset;
		Contact recipient = message.getRecipient();
		byte[] encrypted = Codec.encode(message, recipient);
		MessageRequest request = new MessageRequest(72);
		request.addField(recipient.account);
		request.addField(encrypted);
		int result = sendAndAwaitResult(request);
		message.sendResult = result;
		// Results 0 and 1 count as delivered; any other result keeps the encoded bytes in payload
		// and files the message in list 1.
		if (result == 0 || result == 1) {
			if (Settings.saveSentMessages) {
				MySendApp.getMessageListById(3).addEntry(message);
			}
		} else {
			message.payload = encrypted;
			MySendApp.getMessageListById(1).addEntry(message);
		}
		return result;
	} else {
		// Without a connection nothing is sent; the message goes to list 1 and 4 is returned.
		message.createdTime = System.currentTimeMillis();
		MySendApp.getMessageListById(1).addEntry(message);
		return 4;
	}
}

public static int sendAndAwaitResult(MessageRequest request) {
	// Reset before sending so that a result from an earlier send cannot be returned for this one.
	deliveryResult = 3;

	if (sendPacket(request)) {
		// The wait lasts at most responseTimeout seconds (30 s gives 30000 ms); a timeout, an
		// interrupt or a lost connection leaves the value at 3.
		synchronized (resultLock) {
			try {
				// A result that came before the wait ends it at once.
				if (deliveryResult == 3) resultLock.wait(Settings.responseTimeout * 1000);
			} catch (Throwable t) {
			}
		}
	}
	return deliveryResult;
}

/**
 * Sets the result and wakes one waiter under the same lock the waiter checks, so a result cannot
 * slip in between its check and its wait.
 */
private static void notifyResult(int result) {
	synchronized (resultLock) {
		deliveryResult = result;
		resultLock.notify();
	}
}

public static void handleIncoming(MessageRequest request) {
	// A null packet is still acknowledged with type 73 before the error dialog; this path calls
	// socketConnection directly and skips the ping restart.
	if (request == null) {
		socketConnection.send(new MessageRequest(73, 0));
		Dialogs.show("Fehler", "Empfangene Nachricht ung\u00fcltig. Sender: ");
		return;
	}
	switch (request.type) {

	// Contact answers are handled and then acknowledged with a type-73 packet, as are types 24 and
	// 34.
	case 22: {
		ContactAnswerHandler.getInstance().receive(request);
		sendPacket(new MessageRequest(73, 0));
		break;
	}

	case 23:
		ContactRequestHandler.getInstance().onAcknowledged();
	break;

	// answers a server query for an application property
	case 88: {
		String token = request.getString(0);
		String subchannel = request.getString(1);
		// A property the application lacks comes back as the text "null" through the + ""
		// concatenation; the first request field is echoed back in the reply.
		String key = MySendApp.midlet.getAppProperty(subchannel) + "";
		MessageRequest response = new MessageRequest(89, 2);
		response.addField(token);
		response.addField(key);
		sendPacket(response);
		break;
	}

	case 25:
		// A single field means the key request was accepted; any other field count means it was
		// rejected.
		if (request.getFieldCount() == 1) {
			KeyRequestTask.getInstance().markAccepted();
		} else {
			KeyRequestTask.getInstance().markRejected();
		}
	break;

	case 64:
		// Returns instead of breaking so the ping timer is not restarted a second time.
		restartPingTimer();
	return;

	case 24: {
		ContactRequestHandler.getInstance().queueMessage(request);
		MessageSignal.notifyNewMessage();
		sendPacket(new MessageRequest(73, 0));
		break;
	}

	case 49:
		// loginState 2 makes the next type-51 answer send a registration instead of credentials.
		Settings.loginState = 2;
		Settings.save();
	break;

	// key agreement answer, then log in or register
	case 51:
		// Uses the KeyExchange created in startLogin, so this packet must follow startLogin on the
		// same connection.
		byte[] keyBits = socketConnection.keyExchange.deriveKey(request.getBytes(0));
		socketConnection.setKey(keyBits);
		if (Settings.loginState == 2) {
			sendRegistration();
		} else {
			sendCredentials();
		}
	break;

	// logged in: sync the clock and fetch waiting messages
	case 66: {
		// loginState 3 is cleared to 0 and saved on the first successful login, and the first
		// screen is shown.
		if (Settings.loginState == 3) {
			Settings.loginState = 0;
			Settings.save();
			MySendApp.showScreenById(0);
		}
		onLoggedIn();
		byte[] data = request.getBytes(0);
		DataReader reader = new DataReader(request.getBytes(1));
		long serverTime = reader.readLong();
		// E.g. a server time of 1000000 with a local time of 995000 gives an offset of 5000 ms.
		Settings.timeOffset = serverTime - System.currentTimeMillis();
		if (data.length == 2) {
			// The two bytes form a big-endian count, e.g. {0x01, 0x2C} gives 256 + 44 = 300 type-8
			// requests.
			int count = (data[0] << 8) | (data[1] & 0xFF);
			for (int i = 0; i < count; i++) {
				sendPacket(new MessageRequest(8));
			}
		}
		break;
	}

	case 19: {
		// The first field must be a number in decimal text; Long.parseLong throws on anything
		// else.
		Dialogs.show("Info", "Freigeschaltet bis " + Dialogs.formatDate(Long.parseLong(request.getString(0))) + " ", MySendApp.instance.getAccountMenu());
		break;
	}

	case 33: {
		String valid = request.getString(0);
		// Only OK and INUSE show the date, which comes from the second field; other answers are
		// ignored.
		if (valid.equals("OK") || valid.equals("INUSE")) {
			Dialogs.show("Info", "Freigeschaltet bis " + Dialogs.formatDate(Long.parseLong(request.getString(1))) + " ", MySendApp.instance.getAccountMenu());
		}
		break;
	}

	case 96:
		MySendApp.instance.setAccountEnabled(true);
		break;

	case 97:
		MySendApp.instance.setAccountEnabled(false);
		break;

	// registration result
	case 37: {
		// Every branch returns, so the ping timer is not restarted; on EXISTING or ERROR,
		// disconnect() also sets userDisconnected, which blocks a reconnect.
		String code = request.getString(0);
		if (code.equals("EXISTING")) {
			Dialogs.show("Info", "Benutzername bereits vergeben.", RegistrationForm.getInstance());
			disconnect();
			return;
		} else if (code.equals("ERROR")) {
			Dialogs.show("Info", "Fehler beim Registrieren.", RegistrationForm.getInstance());
			disconnect();
			return;
		} else if (code.equals("OK")) {
			Settings.loginState = 0;
			Settings.save();
			MySendApp.showScreenById(0);
			// OK logs in at once over the same connection, whose key is already set.
			sendCredentials();
		}
		return;
	}

	// delivery result of a sent message
	case 73: {
		// A one-field answer maps its text to a code: NO SUCH USER 2, USER ONLINE 0, USER OFFLINE
		// 1. Other text sets nothing, so the waiter times out with 3, and any other field count
		// means 0.
		if (request.getFieldCount() == 1) {
			String text = request.getString(0);
			if (text.equals("NO SUCH USER")) {
				notifyResult(2);
			} else if (text.equals("USER ONLINE")) {
				notifyResult(0);
			} else if (text.equals("USER OFFLINE")) {
				notifyResult(1);
			}
			break;
		}
		notifyResult(0);
		break;
	}

	// incoming encrypted message
	case 34: {
		// The packet is acknowledged before decoding, so even an undecodable message is confirmed.
		sendPacket(new MessageRequest(73));
		byte[] key = request.getBytes(0);
		String contactId = "";
		// The sender id field is optional; without it the error texts show an empty id.
		try {
			contactId = request.getString(1);
		} catch (Exception e) {
		}
		Message message = null;
		try {
			message = Codec.decode(key);
		} catch (Exception e) {
		}
		// Only a decoded category-1 message is filed normally; anything else becomes an error
		// entry in list 0 with a longer vibration.
		if (message != null && message.category == 1) {
			int index = MySendApp.getMessageListById(0).addEntry(message);
			// A non-negative index means the list accepted the entry, and the top row is then
			// selected.
			if (index > -1) {
				MySendApp.getMessageListById(0).setSelectedIndex(0, true);
			}
			MessageSignal.notifyNewMessage();
			break;
		} else {
			if (message == null) {
				message = new Message(2);
				message.receivedTime = System.currentTimeMillis();
				message.recipientName = "Fehler";
				message.text = "Empfangene Nachricht ung\u00fcltig. Sender: " + contactId;
				Dialogs.show("Fehler", "Empfangene Nachricht ung\u00fcltig. Sender: " + contactId);
			} else if (message.errorCode == 2) {
				message.recipientName = "Fehler";
				message.text = "Empfangene Nachricht ung\u00fcltig. Unbekannter Sender: " + contactId;
				Dialogs.show("Fehler", "Empfangene Nachricht ung\u00fcltig. Unbekannter Sender: " + contactId);
			} else if (message.errorCode == 3) {
				message.recipientName = "Fehler";
				message.text = "Empfangene Nachricht ung\u00fcltig. Entschl\u00fcsseln fehlgeschlagen. Sender: " + message.getRecipient().name + " (" + contactId + ")";
				Dialogs.show("Fehler", "Empfangene Nachricht ung\u00fcltig. Entschl\u00fcsseln fehlgeschlagen. Sender: " + message.getRecipient().name + " (" + contactId + ")");
			} else {
				message.recipientName = "Fehler";
				message.text = "Empfangene Nachricht ung\u00fcltig. Sender: " + contactId;
				Dialogs.show("Fehler", "Empfangene Nachricht ung\u00fcltig. Sender: " + contactId);
			}
		}
		int index = MySendApp.getMessageListById(0).addEntry(message);
		if (index > -1) {
			MySendApp.getMessageListById(0).setSelectedIndex(0, true);
		}
		// Vibrates for errorVibrationLength ms, 600 by default.
		MySendApp.display.vibrate(Settings.errorVibrationLength);
		break;
	}
	default:
		break;
	}
	// Reached by every type that breaks, unknown types included, so each such packet postpones the
	// next ping.
	restartPingTimer();
}
}

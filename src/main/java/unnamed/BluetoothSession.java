package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * A contact exchange over Bluetooth (btspp). The receiving phone offers the service, the sending
 * phone finds and opens it; then each side sends its user id, a new public key and its number for
 * the contact, and stores the other as a contact.
 */
public final class BluetoothSession {
	private static final String SERVICE_UUID = "6d7953656e644b6f6e74616b74000001";
	private StreamConnectionNotifier server;
	private StreamConnection connection;

	public final void startServer() throws IOException {
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		server = (StreamConnectionNotifier)Connector.open("btspp://localhost:" + SERVICE_UUID + ";name=mySend");
	}

	// Blocks until a sender connects; close() ends the wait.
	public final void waitForClient() throws IOException {
		connection = server.acceptAndOpen();
	}

	public final void connect() throws IOException {
		String url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(new UUID(SERVICE_UUID, false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		if (url == null) throw new BluetoothStateException("Kein Empfänger");
		connection = (StreamConnection)Connector.open(url);
	}

	public final Contact receiveContact() throws IOException {
		KeyExchange keyExchange = new KeyExchange();
		byte[] publicKey = keyExchange.generatePublicKey();
		int number;
		while (SequenceGuard.check(number = SequenceCounter.getInstance().next()) != null) ;
		DataOutputStream out = connection.openDataOutputStream();
		DataInputStream in = connection.openDataInputStream();
		out.writeUTF(Settings.username);
		out.writeInt(publicKey.length);
		out.write(publicKey);
		out.writeInt(number);
		out.flush();
		String peerId = in.readUTF();
		byte[] peerKey = new byte[in.readInt()];
		in.readFully(peerKey);
		int peerNumber = in.readInt();
		out.close();
		in.close();
		int contactId = ContactAnswerHandler.storeContact(Settings.username, peerId, peerNumber, number, keyExchange.privateKey, peerKey);
		return (Contact)MessageStore.getStore(5).getEntry(contactId);
	}

	// Closes what is open; may be called more than once.
	public final void close() {
		try {
			if (connection != null) connection.close();
			if (server != null) server.close();
		} catch (IOException e) {
			/* already closed */
		}
		connection = null;
		server = null;
	}
}

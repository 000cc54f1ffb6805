package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

// The connection to the messaging server. The socket is opened on its own thread; each packet is
// a length and a MessageRequest payload, encrypted with the session key once setKey was called.
public final class ServerConnection implements Runnable {
	public static long bytesSent;
	public static long bytesReceived;
	public static long packetsSent;
	// 0 closed, 1 connecting, 2 connected
	public int state = 1;
	public KeyExchange keyExchange;
	private final String url;
	private SocketConnection socket;
	private DataInputStream in;
	private DataOutputStream out;
	private byte[] key;

	public ServerConnection(String url) {
		this.url = url;
		new Thread(this).start();
	}

	public final void run() {
		try {
			socket = (SocketConnection)Connector.open(url, Connector.READ_WRITE);
			in = socket.openDataInputStream();
			out = socket.openDataOutputStream();
			// ConnectionManager.connect() holds this lock until it has stored this connection.
			synchronized (ConnectionManager.class) {
				if (state == 0) throw new IOException("closed");
				state = 2;
			}
			ConnectionManager.startLogin();
			while (state == 2) {
				MessageRequest request;
				try {
					request = new MessageRequest(readPacket(in, key));
				} catch (IllegalArgumentException e) {
					request = null;
				}
				ConnectionManager.handleIncoming(request);
			}
		} catch (Throwable t) {
			/* the loss is reported below */
		}
		close();
		ConnectionManager.onConnectionLost();
	}

	public final synchronized boolean send(MessageRequest request) {
		if (state != 2) return false;
		try {
			writePacket(out, key, request);
			return true;
		} catch (Exception e) {
			close();
			return false;
		}
	}

	// A packet on the wire: its length, then the payload, encrypted once there is a key.
	public static void writePacket(DataOutputStream out, byte[] key, MessageRequest request) throws IOException {
		byte[] data = request.getPayload();
		if (key != null) data = Codec.crypt(true, key, data);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
		bytesSent += data.length + 4;
		packetsSent++;
	}

	// The payload of the next packet; IllegalArgumentException where it does not decrypt.
	public static byte[] readPacket(DataInputStream in, byte[] key) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		bytesReceived += data.length + 4;
		return key == null ? data : Codec.crypt(false, key, data);
	}

	public final void setKey(byte[] keyBits) {
		Digest digest = new Digest();
		digest.update(keyBits);
		key = digest.finish();
	}

	public final void close() {
		state = 0;
		try {
			if (in != null) in.close();
			if (out != null) out.close();
			if (socket != null) socket.close();
		} catch (IOException e) {
			/* empty */
		}
	}
}

/*
 * One accept thread starts a thread per client, and each session reads packets under the session
 * key it agreed. Each session records every packet it reads in received before it answers, so
 * await can find it.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Digest;
import unnamed.KeyExchange;
import unnamed.MessageRequest;
import unnamed.ServerConnection;

/**
 * Stand-in for the app's messaging server, on 127.0.0.1; written from the app's packet handlers, it
 * is not the real server. It keeps accounts, passwords, sessions and waiting packets in memory,
 * agrees the session key (50/51), registers (36/37), logs in (65/66), answers pings (64), routes
 * messages (72 to 34 and 73, 8 fetches a waiting one) and contact requests (24/25, 22, 73 to 23).
 * It keeps no licences: validity (18) is 0 and no unlock code (32) is accepted.
 * Start: java -cp <classes, test-classes and dependencies> server.MessagingServer [port]
 */
public final class MessagingServer implements Runnable {
	private final ServerSocket serverSocket;
	private final Hashtable passwords = new Hashtable();
	private final Hashtable online = new Hashtable();
	private final Hashtable waiting = new Hashtable();
	private final Hashtable pendingAcks = new Hashtable();
	private final Hashtable received = new Hashtable();

	public MessagingServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(this).start();
	}

	public static void main(String[] args) throws IOException {
		MessagingServer server = new MessagingServer(args.length > 0 ? Integer.parseInt(args[0]) : 6669);
		System.out.println("Server on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void run() {
		try {
			while (true) new Thread(new Session(serverSocket.accept())).start();
		} catch (IOException e) {
			/* closed */
		}
	}

	public void close() throws IOException {
		serverSocket.close();
		Object[] users = online.keySet().toArray();
		for (int i = 0; i < users.length; i++) drop((String)users[i]);
	}

	public synchronized void addAccount(String user, String password) {
		passwords.put(user, password);
	}

	public boolean isOnline(String user) {
		return online.containsKey(user);
	}

	// Sends the packet to the user now, or keeps it until the user fetches it. True when online.
	public synchronized boolean push(String user, MessageRequest request) {
		Session session = (Session)online.get(user);
		if (session != null && session.send(request)) return true;
		list(waiting, user).addElement(request);
		return false;
	}

	// Closes the user's connection as a failing network would.
	public void drop(String user) {
		Session session = (Session)online.remove(user);
		if (session != null) session.close();
	}

	// The last packet of this type that the user sent, waiting up to the given time for it.
	public MessageRequest await(String user, int type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			synchronized (this) {
				Vector packets = list(received, user);
				for (int i = packets.size() - 1; i >= 0; i--) if (((MessageRequest)packets.elementAt(i)).type == type) return (MessageRequest)packets.elementAt(i);
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private static Vector list(Hashtable table, String user) {
		Vector list = (Vector)table.get(user);
		if (list == null) table.put(user, list = new Vector());
		return list;
	}

	private static MessageRequest reply(int type, String text) {
		MessageRequest request = new MessageRequest(type);
		if (text != null) request.addField(text);
		return request;
	}

	private final class Session implements Runnable {
		private final Socket socket;
		private DataOutputStream out;
		private byte[] key;
		private String user = "";

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				while (true) handle(new MessageRequest(ServerConnection.readPacket(in, key)));
			} catch (Exception e) {
				/* the client went away */
			}
			close();
			synchronized (MessagingServer.this) {
				if (online.get(user) == this) online.remove(user);
			}
		}

		synchronized boolean send(MessageRequest request) {
			try {
				ServerConnection.writePacket(out, key, request);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				/* already closed */
			}
		}

		private void handle(MessageRequest request) throws IOException {
			synchronized (MessagingServer.this) {
				list(received, user).addElement(request);
			}
			switch (request.type) {
				case 50: {
					KeyExchange keyExchange = new KeyExchange();
					MessageRequest answer = new MessageRequest(51);
					answer.addField(keyExchange.generatePublicKey());
					send(answer);
					Digest digest = new Digest();
					digest.update(keyExchange.deriveKey(request.getBytes(0)));
					key = digest.finish();
					break;
				}
				case 36:
					synchronized (MessagingServer.this) {
						if (passwords.containsKey(request.getString(0))) {
							send(reply(37, "EXISTING"));
							break;
						}
						addAccount(request.getString(0), request.getString(1));
					}
					send(reply(37, "OK"));
					break;
				case 65: {
					if (!request.getString(1).equals(passwords.get(request.getString(0)))) throw new IOException("login refused");
					user = request.getString(0);
					int count;
					synchronized (MessagingServer.this) {
						online.put(user, this);
						count = list(waiting, user).size();
					}
					MessageRequest answer = new MessageRequest(66);
					answer.addField(new byte[] {(byte)(count >> 8), (byte)count});
					ByteArrayOutputStream time = new ByteArrayOutputStream();
					new DataOutputStream(time).writeLong(System.currentTimeMillis());
					answer.addField(time.toByteArray());
					send(answer);
					break;
				}
				case 64:
					send(new MessageRequest(64));
					break;
				case 8:
					synchronized (MessagingServer.this) {
						Vector packets = list(waiting, user);
						if (!packets.isEmpty()) {
							send((MessageRequest)packets.elementAt(0));
							packets.removeElementAt(0);
						}
					}
					break;
				case 72: {
					String recipient = request.getString(0);
					if (!passwords.containsKey(recipient)) {
						send(reply(73, "NO SUCH USER"));
						break;
					}
					MessageRequest message = new MessageRequest(34);
					message.addField(request.getBytes(1));
					message.addField(user);
					send(reply(73, push(recipient, message) ? "USER ONLINE" : "USER OFFLINE"));
					break;
				}
				case 24:
					if (passwords.containsKey(request.getString(0))) {
						push(request.getString(0), request);
						send(reply(25, "OK"));
					} else send(reply(25, null));
					break;
				case 22:
					synchronized (MessagingServer.this) {
						list(pendingAcks, request.getString(0)).addElement(user);
					}
					push(request.getString(0), request);
					break;
				case 73:
					synchronized (MessagingServer.this) {
						Vector acks = list(pendingAcks, user);
						if (!acks.isEmpty()) {
							push((String)acks.elementAt(0), new MessageRequest(23));
							acks.removeElementAt(0);
						}
					}
					break;
				case 18:
					send(reply(19, "0"));
					break;
				case 32:
					send(reply(33, "ERROR"));
					break;
			}
		}
	}
}

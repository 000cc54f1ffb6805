/*
 * Each value is read once, in the constructor, so the form shows a snapshot taken when it was
 * built.
 */
package unnamed;

// Connection status and the traffic counted by ServerConnection.
public final class StatusForm extends BaseForm {
	public StatusForm() {
		super("Status");
		addRow(this, "Verbindung:", ConnectionManager.isConnected() ? "Online" : "Offline");
		addRow(this, "Gesendet:", ConnectionManager.getBytesSent() + " Bytes");
		addRow(this, "Empfangen:", ConnectionManager.getBytesReceived() + " Bytes");
		addRow(this, "Pakete gesendet:", String.valueOf(ConnectionManager.getPacketsSent()));
	}
}

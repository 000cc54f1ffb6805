/*
 * Lays out one message as read-only rows, labelling the name as the sender for folder 2 and as the
 * recipient otherwise.
 */
package unnamed;

// One message: who, when and the text.
public final class MessageDetailsForm extends BaseForm {
	public MessageDetailsForm(Message message) {
		super("Nachricht");
		addRow(this, message.folder == 2 ? "Von:" : "An:", message.recipientName);
		// Prefers the received time, then the send time, then the creation time. 0 means unset,
		// and the time row is left out when all three are 0.
		long time = message.receivedTime != 0 ? message.receivedTime : message.sendTime != 0 ? message.sendTime : message.createdTime;
		if (time != 0) addRow(this, "Zeit:", Dialogs.formatDate(time) + " " + Dialogs.formatTime(time));
		addRow(this, null, message.text);
	}
}

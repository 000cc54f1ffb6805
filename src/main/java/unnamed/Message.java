/*
 * Holds one stored message with its text, folder, timestamps, flags, an optional raw payload and a
 * link to its recipient contact. The link is kept as a record id, which survives saving. The
 * Contact object is only a cache that getRecipient loads from store 5 when first needed. saveTo
 * and readFrom use one fixed field order and turn a null recipientName or payload into an empty
 * value and back.
 */
package unnamed;

// A message of one of the folders: 1 drafts, 2 inbox, 3 outbox (sent ones keep the folder they had).
// type marks the contact request entries of the inbox (102 open, 119 answered).
public final class Message extends StoreEntry {
	public String text = "";
	public String recipientName;
	public int type;
	public int folder;
	public int category;
	public int errorCode;
	public int sendResult;
	public long createdTime;
	public long sendTime;
	public long receivedTime;
	public byte[] payload;
	private boolean unread;
	private boolean sent;
	private Contact recipient;
	/**
	 * -1 means no recipient; setRecipient sets it together with the cached object.
	 */
	private int recipientId = -1;

	public Message() {
	}

	public Message(int folder) {
		this.folder = folder;
	}

	public final void setFolder(int folder) {
		this.folder = folder;
	}

	public final void setRecipient(Contact contact) {
		recipient = contact;
		// Only this id is persisted; the object reference is gone after readFrom.
		recipientId = contact == null ? -1 : contact.recordId;
	}

	public final Contact getRecipient() {
		// After a reload recipient is null, so the first call fetches the contact by id and later
		// calls reuse it.
		if (recipient == null && recipientId != -1) recipient = (Contact)MessageStore.getStore(5).getEntry(recipientId);
		return recipient;
	}

	public final void setSent(boolean sent) {
		this.sent = sent;
	}

	public final boolean isUnread() {
		return unread;
	}

	public final void setUnread(boolean unread) {
		this.unread = unread;
	}

	public final void saveTo(DataWriter writer) {
		writer.write(text);
		writer.write(recipientName == null ? "" : recipientName);
		writer.write(type);
		writer.write(folder);
		writer.write(category);
		writer.write(errorCode);
		writer.write(sendResult);
		writer.write(createdTime);
		writer.write(sendTime);
		writer.write(receivedTime);
		writer.write(payload);
		writer.write(unread);
		writer.write(sent);
		writer.write(recipientId);
	}

	public final void readFrom(DataReader reader) {
		text = reader.readString();
		recipientName = reader.readString();
		// Reverses saveTo's null-to-empty mapping, so an empty name also reads back as null.
		if (recipientName.length() == 0) recipientName = null;
		type = reader.readInt();
		folder = reader.readInt();
		category = reader.readInt();
		errorCode = reader.readInt();
		sendResult = reader.readInt();
		createdTime = reader.readLong();
		sendTime = reader.readLong();
		receivedTime = reader.readLong();
		payload = reader.readBytes(null);
		// DataWriter writes null as length 0, so an empty array here means there was no payload.
		if (payload.length == 0) payload = null;
		unread = reader.readBoolean();
		sent = reader.readBoolean();
		recipientId = reader.readInt();
	}

	public final String getTitle() {
		// Name "A" and text "Hi" give "A: Hi"; without a name only the text is shown.
		return recipientName == null ? text : recipientName + ": " + text;
	}

	public final byte getIconNumber() {
		// Icon 5 marks unread messages; read ones use 0.
		return (byte)(unread ? 5 : 0);
	}
}

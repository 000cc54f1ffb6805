package unnamed;

// A contact's key record (store 6): the key of the contact's messages and the key of one's own.
public final class KeyRecord extends StoreEntry {
	public byte[] contactKey;
	public byte[] ownKey;

	public final void setContactKey(byte[] data) {
		contactKey = data;
	}

	public final void setOwnKey(byte[] data) {
		ownKey = data;
	}

	public final void saveTo(DataWriter writer) {
		writer.write(contactKey);
		writer.write(ownKey);
	}

	public final void readFrom(DataReader reader) {
		contactKey = reader.readBytes(null);
		ownKey = reader.readBytes(null);
	}

	public final String getTitle() {
		return "Schlüssel";
	}

	public final byte getIconNumber() {
		return 0;
	}
}

package unnamed;

// A contact's key record (store 6): the key of the contact's messages and the key of one's own.
public final class RecordWriter extends BaseSettings {
	public byte[] primaryData;
	public byte[] secondaryData;

	public final void setPrimaryData(byte[] data) {
		primaryData = data;
	}

	public final void setSecondaryData(byte[] data) {
		secondaryData = data;
	}

	public final void saveTo(DataWriter writer) {
		writer.write(primaryData);
		writer.write(secondaryData);
	}

	public final void readFrom(DataReader reader) {
		primaryData = reader.readBytes(null);
		secondaryData = reader.readBytes(null);
	}

	public final String getTitle() {
		return "Schlüssel";
	}

	public final byte getType() {
		return 0;
	}
}

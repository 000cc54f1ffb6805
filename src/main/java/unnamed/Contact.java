/*
 * Holds one contact in store 5: name, account id, phone number, the pair of numbers naming the two
 * sides, and the record id of its key record in store 6 (-1 until one is set). saveTo and readFrom
 * must keep one field order, since DataReader reads fields by position.
 */
package unnamed;

// A contact (store 5). keyCode is one's own number for this contact, accountCode the contact's.
public final class Contact extends StoreEntry {
	public String name = "";
	public String account = "";
	public String phoneNumber = "";
	public int accountCode;
	public int keyCode;
	public int keyRecordId = -1;

	public final void saveTo(DataWriter writer) {
		writer.write(name);
		writer.write(account);
		writer.write(phoneNumber);
		writer.write(accountCode);
		writer.write(keyCode);
		writer.write(keyRecordId);
	}

	public final void readFrom(DataReader reader) {
		name = reader.readString();
		account = reader.readString();
		phoneNumber = reader.readString();
		accountCode = reader.readInt();
		keyCode = reader.readInt();
		keyRecordId = reader.readInt();
	}

	public final String getTitle() {
		return name;
	}

	public final byte getIconNumber() {
		return 0;
	}
}

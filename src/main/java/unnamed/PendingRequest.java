/*
 * A store entry that writes four fields and reads them back in the same order, and lists itself
 * under the asked user's id with icon 0.
 */
package unnamed;

// A contact request that waits for its answer (store 7): the asked user and the own key pair.
public final class PendingRequest extends StoreEntry {
	public String userId;
	public byte[] privateKey;
	public byte[] publicKey;
	public int sequence;

	public PendingRequest() {
	}

	public PendingRequest(String userId, byte[] privateKey, byte[] publicKey, int sequence) {
		this.userId = userId;
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.sequence = sequence;
	}

	/**
	 * The field order here must match readFrom: user id, private key, public key, sequence.
	 * Changing one without the other misreads every stored record.
	 */
	public final void saveTo(DataWriter writer) {
		writer.write(userId);
		writer.write(privateKey);
		writer.write(publicKey);
		writer.write(sequence);
	}

	public final void readFrom(DataReader reader) {
		userId = reader.readString();
		privateKey = reader.readBytes(null);
		publicKey = reader.readBytes(null);
		sequence = reader.readInt();
	}

	public final String getTitle() {
		return userId;
	}

	public final byte getIconNumber() {
		return 0;
	}
}

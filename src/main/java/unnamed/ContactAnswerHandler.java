package unnamed;

/**
 * The requester's side of a contact request: the answer (22) carries 0 the own id, 1 the peer's
 * public key, 2 the peer's number, 3 the peer's id and 4 the own number (the stored request).
 */
public final class ContactAnswerHandler {
	private static ContactAnswerHandler instance;

	public static ContactAnswerHandler getInstance() {
		if (instance == null) instance = new ContactAnswerHandler();
		return instance;
	}

	public final void receive(MessageRequest request) {
		int sequence = Integer.parseInt(request.getString(4));
		MessageStore pending = MessageStore.getStore(7);
		StoreEntry[] items = pending.getItems();
		for (int i = 0; i < items.length; i++) {
			PendingRequest outgoing = (PendingRequest)items[i];
			if (outgoing.sequence != sequence) continue;
			String peerId = request.getString(3);
			storeContact(request.getString(0), peerId, Integer.parseInt(request.getString(2)), sequence, outgoing.privateKey, request.getBytes(1));
			pending.remove(outgoing);
			Dialogs.show("Info", "Neuer Kontakt hinzugefügt: " + peerId);
			return;
		}
	}

	/**
	 * Derives the keys of a new contact as ContactRequestHandler does on the other side, stores the
	 * contact and its key record and returns the contact's record id.
	 */
	public static int storeContact(String ownId, String peerId, int peerNumber, int ownNumber, byte[] privateKey, byte[] peerPublicKey) {
		KeyExchange keyExchange = new KeyExchange();
		keyExchange.privateKey = privateKey;
		Digest digest = new Digest();
		digest.update(keyExchange.deriveKey(peerPublicKey));
		byte[] xKey = digest.finish();
		digest.update(peerId);
		digest.update(xKey);
		byte[] peerKey = digest.finish();
		digest.update(ownId);
		digest.update(xKey);
		byte[] ownKey = digest.finish();
		int contactId = MySendApp.addContact(peerId, peerNumber, ownNumber, peerId, peerKey, ownKey);
		ByteWiper.wipe(privateKey);
		ByteWiper.wipe(xKey);
		return contactId;
	}
}

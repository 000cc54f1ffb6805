package unnamed;

// Tells whether a sequence number is in use: returns the contact or pending request holding it.
public final class SequenceGuard {
	public static StoreEntry check(int sequence) {
		Contact contact = Codec.findContact(sequence);
		if (contact != null) return contact;
		StoreEntry[] pending = MessageStore.getStore(7).getItems();
		for (int i = 0; i < pending.length; i++) if (((PendingRequest)pending[i]).sequence == sequence) return pending[i];
		return null;
	}
}

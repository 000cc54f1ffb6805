package unnamed;

// Tells whether a sequence number is in use: returns the contact or pending request holding it.
public final class SequenceGuard {
	public static BaseSettings check(int sequence) {
		BaseSettings[] contacts = MessageStore.getStore(5).getItems();
		for (int i = 0; i < contacts.length; i++) if (((Contact)contacts[i]).keyCode == sequence) return contacts[i];
		BaseSettings[] pending = MessageStore.getStore(7).getItems();
		for (int i = 0; i < pending.length; i++) if (((OutgoingMessage)pending[i]).sequence == sequence) return pending[i];
		return null;
	}
}

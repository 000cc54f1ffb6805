/*
 * Keeps user profiles in store 9, each with a name and the SHA-256 digest of an optional password.
 * profiles() seeds the store on first use and returns its entries in reverse order. checkPassword
 * hashes the candidate through Digest and compares it with the stored digest. setPassword writes a
 * new digest back through the store's update. saveTo and readFrom keep the two fields in the same
 * order.
 */
package unnamed;

// A profile and its password (store 9). Only the digest of the password is kept.
public final class Auth extends StoreEntry {
	public String profileName = "";
	/**
	 * An empty array means no password; hasPassword and checkPassword both rely on this.
	 */
	private byte[] passwordHash = new byte[0];

	// The stored profiles; profile 0 is made on first use.
	public static Auth[] profiles() {
		MessageStore store = MessageStore.getStore(9);
		if (store.getItems().length == 0) {
			Auth profile = new Auth();
			profile.profileName = "profil0";
			store.add(profile);
		}
		StoreEntry[] items = store.getItems();
		Auth[] profiles = new Auth[items.length];
		// Reversed, so profiles[0] is the last entry the store returns; with only the seeded
		// profil0 it is that one.
		for (int i = 0; i < items.length; i++) profiles[i] = (Auth)items[items.length - 1 - i];
		return profiles;
	}

	public final boolean hasPassword() {
		return passwordHash.length > 0;
	}

	public static boolean checkPassword(Auth profile, String password) {
		// A profile without a password accepts any input, an empty one included.
		if (!profile.hasPassword()) return true;
		byte[] hash = digest(password);
		// Compares byte by byte over the digest length, and the first mismatch rejects.
		for (int i = 0; i < hash.length; i++) if (hash[i] != profile.passwordHash[i]) return false;
		return true;
	}

	// An empty password removes it.
	public final void setPassword(String password) {
		passwordHash = password.length() == 0 ? new byte[0] : digest(password);
		MessageStore.getStore(9).update(this);
	}

	private static byte[] digest(String password) {
		Digest digest = new Digest();
		digest.update(password);
		return digest.finish();
	}

	public final void saveTo(DataWriter writer) {
		writer.write(profileName);
		writer.write(passwordHash);
	}

	public final void readFrom(DataReader reader) {
		profileName = reader.readString();
		// Passing null makes readBytes allocate an array of the stored length, so a profile saved
		// without a password reads back with length 0.
		passwordHash = reader.readBytes(null);
	}

	public final String getTitle() {
		return profileName;
	}

	public final byte getIconNumber() {
		return 0;
	}
}

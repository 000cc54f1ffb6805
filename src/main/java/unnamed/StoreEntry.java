package unnamed;

// An entry of a MessageStore: it writes and reads its own fields and gives its list label.
public abstract class StoreEntry {
	// The record id in its store, -1 while not stored.
	public int recordId = -1;

	public abstract void saveTo(DataWriter writer);

	public abstract void readFrom(DataReader reader);

	public abstract String getTitle();

	// The number of the entry's icon (Dialogs.icon).
	public abstract byte getIconNumber();
}

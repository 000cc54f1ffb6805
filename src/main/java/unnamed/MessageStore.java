/*
 * Keeps a numbered list of entries, each saved as one record in an RMS record store named "store"
 * plus the number. getStore hands out one shared instance per number. The record store opens on
 * first use, and flush closes it until the next access. The entry list is loaded lazily, newest
 * (highest record id) first. Every change writes the record, updates the loaded list if there is
 * one, and then redraws each list form in listForms.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One RMS record store per store number, holding entries written with saveTo and read with readFrom.
 * The entries are kept newest first; the lists in listForms show them and follow every change.
 */
public final class MessageStore extends RegisteredLists {
	/**
	 * Instances by store number, with Integer keys; only getStore adds to it.
	 */
	public static final Hashtable stores = new Hashtable();
	public final Vector listForms = new Vector();
	private final int number;
	private RecordStore recordStore;
	/**
	 * Null until entries() first reads the store, and null again after reload, so the next read
	 * goes back to the record store.
	 */
	private Vector entries;
	// The record id this store holds for each entry; another store may give the same object its own.
	private final Hashtable recordIds = new Hashtable();

	private MessageStore(int number) {
		this.number = number;
	}

	public static synchronized MessageStore getStore(int number) {
		MessageStore store = (MessageStore)stores.get(new Integer(number));
		if (store == null) {
			store = new MessageStore(number);
			stores.put(new Integer(number), store);
		}
		return store;
	}

	/**
	 * The store number picks the entry type: numbers 5 to 9 have their own types, and every other
	 * number holds Message entries.
	 */
	private StoreEntry newEntry() {
		switch (number) {
			case 5:
				return new Contact();
			case 6:
				return new KeyRecord();
			case 7:
				return new PendingRequest();
			case 8:
				return new Settings();
			case 9:
				return new Auth();
		}
		return new Message();
	}

	private RecordStore open() throws RecordStoreException {
		// Opening with create set makes an empty store on first use; the handle is kept until
		// flush sets it back to null.
		if (recordStore == null) recordStore = RecordStore.openRecordStore("store" + number, true);
		return recordStore;
	}

	private StoreEntry readRecord(int recordId) throws RecordStoreException {
		StoreEntry entry = newEntry();
		entry.readFrom(new DataReader(open().getRecord(recordId)));
		entry.recordId = recordId;
		recordIds.put(entry, new Integer(recordId));
		return entry;
	}

	private int recordIdOf(StoreEntry entry) {
		Integer recordId = (Integer)recordIds.get(entry);
		// Entries that this store never read or added fall back to their own recordId field.
		return recordId == null ? entry.recordId : recordId.intValue();
	}

	private Vector entries() {
		if (entries == null) {
			entries = new Vector();
			try {
				RecordEnumeration records = open().enumerateRecords(null, null, false);
				while (records.hasNextElement()) {
					StoreEntry entry = readRecord(records.nextRecordId());
					int i = 0;
					while (i < entries.size() && ((StoreEntry)entries.elementAt(i)).recordId > entry.recordId) i++;
					entries.insertElementAt(entry, i);
				}
				records.destroy();
			} catch (RecordStoreException e) {
				/* an unreadable store shows as empty */
			}
		}
		return entries;
	}

	public final MessageListForm createList(String title, int type) {
		MessageListForm list = new MessageListForm(title, type, number);
		list.returnScreen = MySendApp.instance.getMessagesMenu();
		return list;
	}

	public final synchronized StoreEntry getAt(int index) {
		return (StoreEntry)entries().elementAt(index);
	}

	// The entry with this record id, or null.
	public final synchronized StoreEntry getEntry(int recordId) {
		// With nothing loaded, only this one record is read instead of the whole store, and it is
		// not added to any list.
		if (entries == null) {
			try {
				return readRecord(recordId);
			} catch (RecordStoreException e) {
				return null;
			}
		}
		// Compares the id this store recorded for each entry, not just the entry's own field.
		for (int i = 0; i < entries.size(); i++) if (recordIdOf(getAt(i)) == recordId) return getAt(i);
		return null;
	}

	public final synchronized StoreEntry[] getItems() {
		StoreEntry[] items = new StoreEntry[entries().size()];
		entries.copyInto(items);
		return items;
	}

	/**
	 * Counts the records in the record store itself, opening it if needed; the entries are not
	 * loaded.
	 */
	public final synchronized int getNumRecords() throws RecordStoreException {
		return open().getNumRecords();
	}

	// The position of the contact with this account, or -1.
	public final synchronized int findIndex(String account) {
		// Each entry is cast to Contact, so this search suits store 5; entries of other types
		// throw ClassCastException.
		for (int i = 0; i < entries().size(); i++) if (((Contact)getAt(i)).account.equals(account)) return i;
		return -1;
	}

	// Stores a new entry in front and returns its position, or -1 when it could not be stored.
	public final synchronized int add(StoreEntry entry) {
		DataWriter writer = new DataWriter();
		entry.saveTo(writer);
		byte[] data = writer.toByteArray();
		try {
			// When the write fails, the list and the forms showing it stay unchanged.
			entry.recordId = open().addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			return -1;
		}
		recordIds.put(entry, new Integer(entry.recordId));
		// The newest entry goes to index 0, matching the order entries() builds, so the returned
		// position is always 0. If nothing is loaded yet, the next load picks the record up.
		if (entries != null) entries.insertElementAt(entry, 0);
		updateLists();
		return 0;
	}

	// Writes an entry of this store again; entries of other stores are left alone.
	public final synchronized void update(StoreEntry entry) {
		// When a list is loaded, an entry missing from it belongs elsewhere and nothing is
		// written. With no list loaded this check is skipped and the record is written.
		if (entries != null && !entries.contains(entry)) return;
		DataWriter writer = new DataWriter();
		entry.saveTo(writer);
		byte[] data = writer.toByteArray();
		try {
			try {
				open().setRecord(recordIdOf(entry), data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				entry.recordId = open().addRecord(data, 0, data.length);
				recordIds.put(entry, new Integer(entry.recordId));
			}
		} catch (RecordStoreException e) {
			return;
		}
		updateLists();
	}

	public final synchronized void removeEntry(int recordId) {
		try {
			open().deleteRecord(recordId);
		} catch (RecordStoreException e) {
			/* already gone */
		}
		// The i-- checks again the slot that the removal shifted down, so every entry with this id
		// is removed.
		for (int i = 0; entries != null && i < entries.size(); i++) if (recordIdOf(getAt(i)) == recordId) {
			recordIds.remove(getAt(i));
			entries.removeElementAt(i--);
		}
		updateLists();
	}

	public final void remove(StoreEntry entry) {
		removeEntry(recordIdOf(entry));
	}

	// Throws ArrayIndexOutOfBoundsException when there is no entry at index.
	public final synchronized void removeAt(int index) {
		remove(getAt(index));
	}

	public final synchronized void clearEntries() {
		// The store is closed first because RMS does not delete a record store that is still open.
		flush();
		try {
			RecordStore.deleteRecordStore("store" + number);
		} catch (RecordStoreException e) {
			/* nothing stored yet */
		}
		// An empty list rather than null, so nothing is read back from the store that was just
		// deleted.
		entries = new Vector();
		recordIds.clear();
		updateLists();
	}

	// Reads the entries from the record store again.
	public final synchronized void reload() {
		entries = null;
		recordIds.clear();
		// Closing drops the cached handle, so the next access reopens the store and enumerates it
		// afresh.
		flush();
		updateLists();
	}

	public final synchronized String[] getLabels() {
		String[] labels = new String[entries().size()];
		// Only store numbers up to 4 get a position prefix, and only when Settings.numberMessages
		// is set; index 0 is labelled "1. ".
		for (int i = 0; i < labels.length; i++) labels[i] = (Settings.numberMessages && number <= 4 ? (i + 1) + ". " : "") + getAt(i).getTitle();
		return labels;
	}

	public final synchronized Image[] getIcons() {
		Image[] icons = new Image[entries().size()];
		for (int i = 0; i < icons.length; i++) icons[i] = Dialogs.icon(getAt(i).getIconNumber());
		return icons;
	}

	private void updateLists() {
		// With no form registered, nothing is built, and the entries are not loaded just for this.
		if (listForms.isEmpty()) return;
		String[] labels = getLabels();
		Image[] icons = getIcons();
		for (int i = 0; i < listForms.size(); i++) {
			MessageListForm list = (MessageListForm)listForms.elementAt(i);
			int selected = list.getSelectedIndex();
			list.deleteAll();
			for (int j = 0; j < labels.length; j++) list.append(labels[j], icons[j]);
			// Each form keeps its selection, clamped to the new length: selection 4 with 3 labels
			// becomes 2, and -1 (nothing selected) becomes 0.
			if (labels.length > 0) list.setSelectedIndex(Math.max(0, Math.min(selected, labels.length - 1)), true);
		}
	}

	public final synchronized void flush() {
		// Nothing is open, so there is nothing to close; open() reopens the store on the next
		// access.
		if (recordStore == null) return;
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			/* already closed */
		}
		recordStore = null;
	}
}

package unnamed;

import java.util.Vector;

// Every stored list registers here so that minimizing and shutdown can flush them all.
public abstract class RegisteredLists {
	public static final Vector lists = new Vector();

	protected RegisteredLists() {
		lists.addElement(this);
	}

	public abstract void flush();
}

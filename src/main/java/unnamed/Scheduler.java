package unnamed;

import java.util.TimerTask;
import java.util.Vector;

// Keeps the timer tasks that are scheduled now, so that shutdown can cancel them all.
public final class Scheduler {
	private static final Vector tasks = new Vector();

	public static synchronized void register(TimerTask task) {
		tasks.addElement(task);
	}

	public static synchronized void unregister(TimerTask task) {
		tasks.removeElement(task);
	}

	public static synchronized void cancelAll() {
		while (!tasks.isEmpty()) ((TimerTask)tasks.lastElement()).cancel();
	}
}

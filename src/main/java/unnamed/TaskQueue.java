/*
 * Runs tasks one at a time: add queues a task and starts a worker thread if none is set, and stop
 * drops the pending tasks and detaches the worker.
 */
package unnamed;

import java.util.Vector;

// Runs the queued Runnables one after another on a single worker thread.
public final class TaskQueue implements Runnable {
	private final Vector tasks = new Vector();
	private Thread worker;

	public final synchronized void add(Runnable runnable) {
		tasks.addElement(runnable);
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
		notify();
	}

	public final synchronized void stop() {
		worker = null;
		tasks.removeAllElements();
		notify();
	}

	public final void run() {
		Thread self = Thread.currentThread();
		while (true) {
			Runnable task;
			synchronized (this) {
				while (worker == self && tasks.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						/* empty */
					}
				}
				// A worker that is no longer the current one ends here, so after stop and a later
				// add, only the new thread takes tasks.
				if (worker != self) return;
				task = (Runnable)tasks.elementAt(0);
				tasks.removeElementAt(0);
			}
			try {
				// A task that throws is printed, and the worker goes on with the next one.
				task.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}

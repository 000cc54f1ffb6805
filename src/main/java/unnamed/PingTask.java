package unnamed;

import java.util.TimerTask;

// Sent pingInterval seconds after the last packet: asks the server for a sign of life (type 64) and
// closes the connection when none comes within responseTimeout. release() is the answer.
public final class PingTask extends TimerTask {
	private boolean released;

	public PingTask() {
		Scheduler.register(this);
	}

	public final void run() {
		if (!ConnectionManager.sendPacket(new MessageRequest(64))) return;
		synchronized (this) {
			if (!released) {
				try {
					wait(Settings.responseTimeout * 1000);
				} catch (InterruptedException e) {
					/* empty */
				}
			}
			if (released) return;
		}
		ConnectionManager.closeSocket();
	}

	public final synchronized void release() {
		released = true;
		notifyAll();
	}

	public final boolean cancel() {
		Scheduler.unregister(this);
		return super.cancel();
	}
}

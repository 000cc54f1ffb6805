package unnamed;

import java.util.TimerTask;

// Shows the remaining wait time and reconnects once the deadline has passed.
public final class CountdownTask extends TimerTask
{
public long deadline;

public CountdownTask(long deadline) {
	this.deadline = deadline;
}

public final void run() {
	if (System.currentTimeMillis() < deadline) {
		MySendApp.instance.getMainMenu().set(0, "Warten... (" + (deadline - System.currentTimeMillis()) / 1000 + "s)",
				MySendApp.instance.offIcon);
	} else {
		ConnectionManager.connect();
		ConnectionManager.reconnectAttempts++;
	}
}
}

package unnamed;

import java.util.Random;

// Draws the numbers that name a contact relation (Contact.keyCode, PendingRequest.sequence).
public final class SequenceCounter {
	private static SequenceCounter instance;
	private int value = new Random().nextInt(1000000);

	public static synchronized SequenceCounter getInstance() {
		if (instance == null) instance = new SequenceCounter();
		return instance;
	}

	public final synchronized int next() {
		return ++value;
	}
}

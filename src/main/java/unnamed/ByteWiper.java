package unnamed;

// Overwrites key material that is no longer needed.
public final class ByteWiper {
	public static void wipe(byte[] data) {
		if (data == null) return;
		for (int i = 0; i < data.length; i++) data[i] = 0;
	}
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// Reads what DataWriter wrote. Reading past the end throws IllegalArgumentException.
public final class DataReader {
	private final DataInputStream in;

	public DataReader(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public final String readString() {
		try {
			return in.readUTF();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final boolean readBoolean() {
		try {
			return in.readBoolean();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final long readLong() {
		try {
			return in.readLong();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	// Fills the given array when the stored length matches it, or returns a new one.
	public final byte[] readBytes(byte[] buffer) {
		try {
			int length = in.readInt();
			if (buffer == null || buffer.length != length) buffer = new byte[length];
			in.readFully(buffer);
			return buffer;
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Writes the fields of a stored entry; DataReader reads them back in the same order.
public final class DataWriter {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public final void write(String value) {
		try {
			out.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
			/* a ByteArrayOutputStream does not fail */
		}
	}

	public final void write(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			/* a ByteArrayOutputStream does not fail */
		}
	}

	public final void write(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
			/* a ByteArrayOutputStream does not fail */
		}
	}

	public final void write(long value) {
		try {
			out.writeLong(value);
		} catch (IOException e) {
			/* a ByteArrayOutputStream does not fail */
		}
	}

	// The length, then the bytes; null is written as no bytes.
	public final void write(byte[] value) {
		try {
			out.writeInt(value == null ? 0 : value.length);
			if (value != null) out.write(value);
		} catch (IOException e) {
			/* a ByteArrayOutputStream does not fail */
		}
	}

	public final byte[] toByteArray() {
		return bytes.toByteArray();
	}
}

/*
 * Builds and parses one protocol packet: a type followed by an ordered list of byte fields.
 * Senders add fields and call getPayload, which writes the type, the field count, then each field
 * as its length and bytes. The byte-array constructor reads the same layout back, and getString or
 * getBytes then read fields by position. Strings are UTF-8, with the platform encoding as
 * fallback.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// One packet of the protocol: a type and its fields, strings (UTF-8) or bytes, in order.
public final class MessageRequest {
	public int type;
	private final Vector fields;

	public MessageRequest(int type) {
		this(type, 4);
	}

	public MessageRequest(int type, int fieldCount) {
		this.type = type;
		// fieldCount is only the Vector's initial capacity, not a limit.
		fields = new Vector(fieldCount);
	}

	public MessageRequest(byte[] payload) {
		fields = new Vector();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
			type = in.readInt();
			// The count read first bounds the loop: a packet of type 22 with two fields is read as
			// int 22, int 2, then a length and its bytes twice.
			for (int i = in.readInt(); i > 0; i--) {
				byte[] field = new byte[in.readInt()];
				in.readFully(field);
				fields.addElement(field);
			}
		} catch (IOException e) {
			// A truncated packet ends in an EOFException, which is reported as
			// IllegalArgumentException, as DataReader does.
			throw new IllegalArgumentException("Paket ungültig");
		}
	}

	public final void addField(String value) {
		try {
			fields.addElement(value.getBytes("UTF-8"));
		} catch (IOException e) {
			fields.addElement(value.getBytes());
		}
	}

	public final void addField(byte[] value) {
		// The Vector keeps this array itself, so later changes to it show up in the payload.
		fields.addElement(value);
	}

	public final int getFieldCount() {
		return fields.size();
	}

	public final byte[] getBytes(int index) {
		// An index at or past the field count throws ArrayIndexOutOfBoundsException.
		return (byte[])fields.elementAt(index);
	}

	public final String getString(int index) {
		try {
			return new String(getBytes(index), "UTF-8");
		} catch (IOException e) {
			return new String(getBytes(index));
		}
	}

	public final byte[] getPayload() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(type);
			out.writeInt(fields.size());
			for (int i = 0; i < fields.size(); i++) {
				out.writeInt(getBytes(i).length);
				out.write(getBytes(i));
			}
		} catch (IOException e) {
			/* a ByteArrayOutputStream does not fail */
		}
		return bytes.toByteArray();
	}
}

package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Message encryption between contacts. The packet starts with the receiver's number for the sender
 * (Contact.accountCode on the sending side, Contact.keyCode on the receiving side), then the text
 * encrypted with the sender's key of the contact's key record.
 */
public final class Codec {
	private static final SecureRandom random = new SecureRandom();

	public static byte[] encode(Message message, Contact contact) {
		KeyRecord keys = (KeyRecord)MessageStore.getStore(6).getEntry(contact.keyRecordId);
		DataWriter plain = new DataWriter();
		plain.write(contact.accountCode);
		plain.write(message.sendTime);
		plain.write(message.text);
		DataWriter packet = new DataWriter();
		packet.write(contact.accountCode);
		packet.write(crypt(true, keys.ownKey, plain.toByteArray()));
		return packet.toByteArray();
	}

	public static Message decode(byte[] data) {
		DataReader packet = new DataReader(data);
		int code = packet.readInt();
		Message message = new Message(2);
		message.receivedTime = System.currentTimeMillis();
		Contact contact = findContact(code);
		if (contact == null) {
			message.errorCode = 2;
			return message;
		}
		message.setRecipient(contact);
		message.recipientName = contact.name;
		try {
			KeyRecord keys = (KeyRecord)MessageStore.getStore(6).getEntry(contact.keyRecordId);
			DataReader plain = new DataReader(crypt(false, keys.contactKey, packet.readBytes(null)));
			if (plain.readInt() != code) throw new IllegalArgumentException();
			message.sendTime = plain.readLong();
			message.text = plain.readString();
			message.category = 1;
			message.setUnread(true);
		} catch (Exception e) {
			message.errorCode = 3;
		}
		return message;
	}

	// The contact whose number for this phone is keyCode, or null.
	public static Contact findContact(int keyCode) {
		StoreEntry[] contacts = MessageStore.getStore(5).getItems();
		for (int i = 0; i < contacts.length; i++) if (((Contact)contacts[i]).keyCode == keyCode) return (Contact)contacts[i];
		return null;
	}

	// AES-256 in CBC mode with PKCS7 padding; the random IV leads the encrypted bytes.
	public static byte[] crypt(boolean encrypt, byte[] key, byte[] data) {
		try {
			byte[] iv = new byte[16];
			int offset = 0;
			if (encrypt) random.nextBytes(iv);
			else {
				System.arraycopy(data, 0, iv, 0, 16);
				offset = 16;
			}
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));
			cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
			byte[] out = new byte[cipher.getOutputSize(data.length - offset) + 16];
			int length = cipher.processBytes(data, offset, data.length - offset, out, 16);
			length += cipher.doFinal(out, 16 + length);
			byte[] result = new byte[(encrypt ? 16 : 0) + length];
			if (encrypt) System.arraycopy(iv, 0, result, 0, 16);
			System.arraycopy(out, 16, result, encrypt ? 16 : 0, length);
			return result;
		} catch (Exception e) {
			throw new IllegalArgumentException("Entschlüsseln fehlgeschlagen");
		}
	}
}

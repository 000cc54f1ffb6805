package unnamed;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.digests.SHA256Digest;

// SHA-256 over everything passed to update; finish returns the digest and starts afresh.
public final class Digest {
	private final SHA256Digest digest = new SHA256Digest();

	public final void update(byte[] data) {
		digest.update(data, 0, data.length);
	}

	public final void update(String text) {
		try {
			update(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			update(text.getBytes());
		}
	}

	public final byte[] finish() {
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}
}

package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.DHBasicAgreement;
import org.bouncycastle.crypto.agreement.DHStandardGroups;
import org.bouncycastle.crypto.generators.DHKeyPairGenerator;
import org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

// Diffie-Hellman key agreement (2048-bit MODP group of RFC 3526).
public final class KeyExchange {
	private static final DHParameters GROUP = DHStandardGroups.rfc3526_2048;
	public byte[] privateKey;

	// Makes a new key pair and returns its public half.
	public final byte[] generatePublicKey() {
		DHKeyPairGenerator generator = new DHKeyPairGenerator();
		generator.init(new DHKeyGenerationParameters(new SecureRandom(), GROUP));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		privateKey = ((DHPrivateKeyParameters)pair.getPrivate()).getX().toByteArray();
		return ((DHPublicKeyParameters)pair.getPublic()).getY().toByteArray();
	}

	// The secret shared with the owner of the other public key.
	public final byte[] deriveKey(byte[] peerPublicKey) {
		DHBasicAgreement agreement = new DHBasicAgreement();
		agreement.init(new DHPrivateKeyParameters(new BigInteger(1, privateKey), GROUP));
		return agreement.calculateAgreement(new DHPublicKeyParameters(new BigInteger(1, peerPublicKey), GROUP)).toByteArray();
	}
}

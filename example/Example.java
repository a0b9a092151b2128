/*
 * Runs one SM9 round trip of each kind on a key generator with random master keys. Bob's identity
 * encrypts a message that his derived key decrypts, and Alice's derived signature key signs a
 * message that her identity verifies. An SM2 signature with r = 1 and s = 2 is then printed as DER
 * hex.
 */
import com.sydeno.SM9CipherSoft;
import com.sydeno.SM9Engine;
import com.sydeno.SM9KeyGenerator;
import com.sydeno.SM9SignatureSoft;
import com.welmera.sm2.SM2Signature;
import org.bouncycastle.asn1.DERInteger;

import java.math.BigInteger;
import java.util.HexFormat;

/** SM9 encryption and signature for two IDs, and one SM2 structure in DER. */
public class Example {
	public static void main(String[] args) {
		SM9KeyGenerator kgc = new SM9KeyGenerator();
		SM9Engine engine = new SM9Engine();
		byte[] alice = "alice@example.com".getBytes();
		byte[] bob = "bob@example.com".getBytes();

		// The same kgc issues Bob's private key and is passed to both calls, so the ciphertext and
		// the key rest on one encryption master key.
		SM9CipherSoft cipher = engine.SM9EncryptSoft(bob, 1, "hello, Bob".getBytes(), kgc);
		byte[] plain = engine.SM9DecryptSoft(bob, kgc.genEncPrikey(bob), 1, cipher, kgc);
		System.out.println("SM9 ciphertext:  " + HexFormat.of().formatHex(cipher.toBytesFM()));
		System.out.println("SM9 decrypted:   " + new String(plain));

		byte[] msg = "signed by Alice".getBytes();
		SM9SignatureSoft signature = engine.SM9SignSoft(kgc.genSignPrikey(alice), msg, kgc);
		System.out.println("SM9 signature:   " + HexFormat.of().formatHex(signature.toBytes()));
		System.out.println("SM9 verified:    " + engine.SM9VerifySoft(alice, signature, msg, kgc));

		SM2Signature sm2 = new SM2Signature(new DERInteger(BigInteger.ONE), new DERInteger(BigInteger.TWO));
		System.out.println("SM2Signature (r 1, s 2) in DER: " + HexFormat.of().formatHex(sm2.getDEREncoded()));
	}
}

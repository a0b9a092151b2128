/*
 * Exercises the SM9 engine end to end against one key generator whose master keys are drawn at
 * random once for the class. It covers encryption of both types, signing, key encapsulation and
 * the two-party key agreement. Each time, the result passes through its byte form before the
 * receiving side uses it.
 */
package com.sydeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

/** The engine's jobs on a random key generator. */
public class SM9EngineTest {
	private static final SM9KeyGenerator KGC = new SM9KeyGenerator();
	private static final byte[] ALICE = "alice@example.com".getBytes();
	private static final byte[] BOB = "bob@example.com".getBytes();
	private final SM9Engine engine = new SM9Engine();

	@Test
	public void encryptDecryptBothTypesThroughFMBytes() {
		SM9UserKeypair de = KGC.genEncPrikey(BOB);
		byte[] msg = "a message for Bob".getBytes();
		// Types 0 and 1 must both round trip, with the receiver rebuilding the ciphertext from
		// toBytesFM alone.
		for (int type = 0; type < 2; type++) {
			SM9CipherSoft received = new SM9CipherSoft();
			received.setFromBytes(engine.SM9EncryptSoft(BOB, type, msg, KGC).toBytesFM());
			assertArrayEquals(msg, engine.SM9DecryptSoft(BOB, de, type, received, KGC));
		}
	}

	@Test
	public void signVerifyThroughBytes() {
		byte[] msg = "signed by Alice".getBytes();
		SM9SignatureSoft signature = engine.SM9SignSoft(KGC.genSignPrikey(ALICE), msg, KGC);
		SM9SignatureSoft received = new SM9SignatureSoft();
		// Rebuilt with the same KGC, so verification runs against the master key that signed.
		received.setFromBytes(signature.toBytes(), KGC);
		assertTrue(engine.SM9VerifySoft(ALICE, received, msg, KGC));
	}

	/** processSignature hands h.toByteArray() on, which is under 32 bytes when h < 2^247. */
	@Test
	public void shortHashKeepsItsValue() {
		SM9UserKeypair ds = KGC.genSignPrikey(ALICE);
		byte[] x = ds.getD().getX().toBytes();
		byte[] y = ds.getD().getY().toBytes();
		// h = 2^200 + 10 has 201 bits, so toByteArray gives 26 bytes; the stored H must be
		// left-padded to 32 without changing its value.
		BigInteger h = BigInteger.ONE.shiftLeft(200).add(BigInteger.TEN);
		byte[] stored = new SM9SignatureSoft(x, y, h.toByteArray(), ds.getD()).getH();
		assertEquals(32, stored.length);
		assertEquals(h, new BigInteger(1, stored));
	}

	@Test
	public void encapsulateDecapsulateThroughBytes() {
		EncapsulatedKey sent = engine.SM9EncapsulateSoft(BOB, 32, KGC);
		EncapsulatedKey received = new EncapsulatedKey();
		// The key length 32 given here must match the one used on the sending side.
		received.setFromBytesFM(32, sent.toBytes(), KGC);
		byte[] k = engine.SM9DecapsulateSoft(BOB, KGC.genEncPrikey(BOB), received, 32, KGC);
		assertNotNull(k);
		assertArrayEquals(sent.getK(), k);
	}

	@Test
	public void keyAgreementWithConfirmation() throws Exception {
		SM9SponsorData sponsor = engine.processSponsorS1(BOB, KGC);
		SM9ReSponsorData responsor = new SM9ReSponsorData();
		// Bob, the responder, uses Ra from the sponsor and his own encryption key. 128 is the
		// shared key length in bits, giving 16-byte keys, and processReSponsorS1 writes Bob's
		// confirmation value into sb.
		engine.initAgreementReSponsorS1(responsor, sponsor.getRa(), KGC.genEncPrikey(BOB), ALICE, BOB, 128);
		byte[] sb = new byte[32];
		byte[] skb = engine.processReSponsorS1(KGC, sb, responsor);

		SM9UserKeypair deA = KGC.genEncPrikey(ALICE);
		byte[] sa = new byte[32];
		// Flipping one bit of Sb must make the sponsor's check fail with the message "Hash not
		// equal".
		sb[0] ^= 1;
		engine.initAgreementSponsor(sponsor, responsor.getRb(), deA, ALICE, 128, sb);
		try {
			engine.processSponsorS2(KGC, sa, sponsor);
			fail("a changed Sb is accepted");
		} catch (Exception e) {
			assertEquals("Hash not equal", e.getMessage());
		}
		// The bit is restored and initAgreementSponsor run again, so processSponsorS2 sees the
		// genuine Sb.
		sb[0] ^= 1;
		engine.initAgreementSponsor(sponsor, responsor.getRb(), deA, ALICE, 128, sb);
		byte[] ska = engine.processSponsorS2(KGC, sa, sponsor);

		// Alice's confirmation value, written into sa by processSponsorS2, goes back to Bob, whose
		// check must pass. Both sides must then hold the same 16-byte key.
		responsor.setSa(sa);
		assertTrue(engine.processReSponsorS2(responsor));
		assertEquals(16, ska.length);
		assertArrayEquals(skb, ska);
	}
}

/*
 * Reproduces the standard's worked examples with the master keys fixed to the published values.
 * The master public keys and the user keys of Alice and Bob must match byte for byte, Alice's
 * published signature must verify, and Bob must decrypt both published ciphertexts. The changed
 * cases check that an altered message, identity, C3 or C2 is rejected.
 */
package com.sydeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;

/** The published examples of GM/T 0044 (../shared/sm9-vectors.md). */
public class SM9StandardTest {
	private static final HexFormat HEX = HexFormat.of();
	/**
	 * Ppub-s as four 32-byte coordinates of a G2 point, compared with the byte form from
	 * FMSM9MasterPubkey.
	 */
	private static final String PPUB_S = "9F64080B3084F733E48AFF4B41B565011CE0711C5E392CFB0AB1B6791B94C408"
			+ "29DBA116152D1F786CE843ED24A3B573414D2177386A92DD8F14D65696EA5E32"
			+ "69850938ABEA0112B57329F447E3A0CBAD3E2FDB1A77F335E89E1408D0EF1C25"
			+ "41E00A53DDA532DA1A7CE027B7A46F741006E85F5CDFF0730E75C05FB4E3216D";
	/**
	 * Ppub-e as the x and y of a G1 point.
	 */
	private static final String PPUB_E = "787ED7B8A51F3AB84E0A66003F32DA5C720B17ECA7137D39ABC66E3C80A892FF"
			+ "769DE61791E5ADC4B9FF85A31354900B202871279A8C49DC3F220F644C57A7B1";
	private static final String DS_A = "A5702F05CF1315305E2D6EB64B0DEB923DB1A0BCF0CAFF90523AC8754AA69820"
			+ "78559A844411F9825C109F5EE3F52D720DD01785392A727BB1556952B2B013D3";
	private static final String DE_B = "94736ACD2C8C8796CC4785E938301A139A059D3537B6414140B2D31EECF41683"
			+ "115BAE85F5D8BC6C3DBD9E5342979ACCCF3C2F4F28420B1CB4F8C0B59A19B158"
			+ "7AA5E47570DA7600CD760A0CF7BEAF71C447F3844753FE74FA7BA92CA7D3B55F"
			+ "27538A62E7F7BFB51DCE08704796D94C9D56734F119EA44732B50E31CDEB75C1";
	/**
	 * The published signature as 96 bytes, the form that setFromBytes takes.
	 */
	private static final String H_S = "823C4B21E4BD2DFE1ED92C606653E996668563152FC33F55D7BFBB9BD9705ADB"
			+ "73BF96923CE58B6AD0E13E9643A406D8EB98417C50EF1B29CEF9ADB48B6D598C"
			+ "856712F1C2E0968AB7769F42A99586AED139D5B8B3E15891827CC2ACED9BAA05";
	private static final String C1 = "2445471164490618E1EE20528FF1D545B0F14C8BCAA44544F03DAB5DAC07D8FF"
			+ "42FFCA97D57CDDC05EA405F2E586FEB3A6930715532B8000759F13059ED59AC0";
	/**
	 * C3 (32 bytes) followed by a 20-byte C2, the length of "Chinese IBE standard".
	 */
	private static final String C3_C2_TYPE0 = "BA672387BCD6DE5016A158A52BB2E7FC429197BCAB70B25AFEE37A2B9DB9F367"
			+ "1B5F5B0E951489682F3E64E1378CDD5DA9513B1C";
	/**
	 * C3 followed by a 32-byte C2: type 1 turns the same 20-byte message into 32 bytes.
	 */
	private static final String C3_C2_TYPE1 = "FD3C98DD92C44C68332675A370CCEEDE31E0C5CD209C257601149D12B394A2BE"
			+ "E05B6FAC6F11B965268C994F00DBA7A8BB00FD60583546CBDF4649250863F10A";

	/**
	 * With the master keys fixed, the derived public and user keys are deterministic and can be
	 * compared with the published bytes.
	 */
	private final SM9KeyGenerator kgc = new SM9KeyGenerator(
			new FMSM9MasterPrikey(new BigInteger("000130E78459D78545CB54C587E02CF480CE0B66340F319F348A1D5B1F2DC5F4", 16)),
			new FMSM9MasterPrikey(new BigInteger("0001EDEE3778F441F8DEA3D9FA0ACC4E07EE36C93F9A08618AF4AD85CEDE1C22", 16)));
	private final SM9Engine engine = new SM9Engine();

	@Test
	public void masterAndUserKeys() {
		// 0 goes with Ppub-s and 1 with Ppub-e, as in genSignPrikey and genEncPrikey.
		assertArrayEquals(HEX.parseHex(PPUB_S), new FMSM9MasterPubkey(kgc.getSignMPub(), 0).getFMMasterPubkey());
		assertArrayEquals(HEX.parseHex(PPUB_E), new FMSM9MasterPubkey(kgc.getEncMPub(), 1).getFMMasterPubkey());
		assertArrayEquals(HEX.parseHex(DS_A), kgc.genSignPrikey("Alice".getBytes()).toBytes());
		assertArrayEquals(HEX.parseHex(DE_B), kgc.genEncPrikey("Bob".getBytes()).toBytes());
		// A raw 32-byte master key whose top bit is set stays positive.
		FMSM9MasterPrikey raw = new FMSM9MasterPrikey(BigInteger.ONE);
		// The first byte of DE_B is 0x94, so the top bit of the raw 32 bytes is set. new
		// BigInteger on the returned bytes, read as signed, equals the positive value only if getS
		// supplies a leading zero byte.
		raw.setS(HEX.parseHex(DE_B.substring(0, 64)));
		assertEquals(new BigInteger(DE_B.substring(0, 64), 16), new BigInteger(raw.getS()));
	}

	/** A verifier that holds only the imported Ppub-s. */
	@Test
	public void signatureVerifiesOnImportedMasterKey() {
		// This generator's own master keys are random; only its Ppub-s is replaced by the
		// published one, so a passing verification shows the imported key is what the check uses.
		SM9KeyGenerator verifier = new SM9KeyGenerator();
		FMSM9MasterPubkey ppubs = new FMSM9MasterPubkey();
		// The verifier is passed in as well, and getFMMasterPubkey must give back the same 128
		// bytes.
		ppubs.setSigMastPubkey(HEX.parseHex(PPUB_S), verifier);
		assertArrayEquals(HEX.parseHex(PPUB_S), ppubs.getFMMasterPubkey());
		verifier.setSignMPub(ppubs.ppub);
		SM9SignatureSoft signature = new SM9SignatureSoft();
		signature.setFromBytes(HEX.parseHex(H_S), verifier);

		assertTrue(engine.SM9VerifySoft("Alice".getBytes(), signature, "Chinese IBS standard".getBytes(), verifier));
		// Changing the last character of the message, or of the identity, must each make
		// verification fail.
		assertFalse(engine.SM9VerifySoft("Alice".getBytes(), signature, "Chinese IBS standarc".getBytes(), verifier));
		assertFalse(engine.SM9VerifySoft("Alicf".getBytes(), signature, "Chinese IBS standard".getBytes(), verifier));
	}

	@Test
	public void ciphertextsOfBothTypesDecrypt() {
		SM9UserKeypair deB = new SM9UserKeypair();
		// Bob's key is rebuilt from its published bytes with tag 1 rather than derived, so
		// decryption is tested apart from key generation.
		deB.setFromBytes(HEX.parseHex(DE_B), 1, kgc);
		String[] c3c2 = { C3_C2_TYPE0, C3_C2_TYPE1 };
		for (int type = 0; type < 2; type++) {
			byte[] c = HEX.parseHex(C1 + c3c2[type]);
			assertArrayEquals("Chinese IBE standard".getBytes(), engine.SM9DecryptSoft("Bob".getBytes(), deB, type, cipher(c), kgc));
			// Flipping the first byte of C3 must make decryption return null instead of plaintext.
			c[64] ^= 1;
			assertNull("changed C3", engine.SM9DecryptSoft("Bob".getBytes(), deB, type, cipher(c), kgc));
			c[64] ^= 1;
			// The C3 byte is restored first, so that only the last C2 byte differs.
			c[c.length - 1] ^= 1;
			assertNull("changed C2", engine.SM9DecryptSoft("Bob".getBytes(), deB, type, cipher(c), kgc));
		}
	}

	/** C1 || C3 || C2 as the standard writes it. */
	private static SM9CipherSoft cipher(byte[] c) {
		// Splits C1 into its 32-byte x and y, takes C3 as bytes 64-95 and the rest as C2 with its
		// length.
		return new SM9CipherSoft(0, Arrays.copyOfRange(c, 0, 32), Arrays.copyOfRange(c, 32, 64),
				Arrays.copyOfRange(c, 64, 96), c.length - 96, Arrays.copyOfRange(c, 96, c.length));
	}
}

/*
 * Holds the fixed SM9 curve groups and generators, two master private keys and the master public
 * keys derived from them, and issues user private keys from identities. The constructors either
 * draw both master keys at random or take them as unsigned bytes. Each then loads P1 and P2 and
 * computes Ppub-s in G2 and Ppub-e in G1. User keys come from t2, which mixes H1 of the identity
 * and a hid byte with the matching master key; callers read the curves, generators and pairing
 * back through the getters.
 */
package com.sydeno;

import com.sydeno.api.Element;
import com.sydeno.api.Pairing;
import com.sydeno.field.curve.CurveElement;
import com.sydeno.field.curve.CurveField;
import com.sydeno.util.SM9Prf;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * The key generation centre of SM9 (GM/T 0044): the standard's BN curve and its master keys.
 */
public class SM9KeyGenerator {
	private static final BigInteger P = new BigInteger("B640000002A3A6F1D603AB4FF58EC74521F2934B1A7AEEDBE56F9B27E351457D", 16);
	private static final BigInteger N = new BigInteger("B640000002A3A6F1D603AB4FF58EC74449F2934B18EA8BEEE56EE19CD69ECF25", 16);
	/**
	 * Coefficient b of y^2 = x^3 + b.
	 */
	private static final BigInteger B = BigInteger.valueOf(5);
	private static final BigInteger T = new BigInteger("600000000058F98A", 16);
	/** P1 as x || y. */
	private static final String P1 = "93DE051D62BF718FF5ED0704487D01D6E1E4086909DC3280E8C4E4817C66DDDD"
			+ "21FE8DDA4F21E607631065125C395BBC1C1C00CBFA6024350C464CD70A3EA616";
	/** P2 as x0 || x1 || y0 || y1: each Fp2 coordinate low part first, as CurveElement reads it. */
	private static final String P2 = "3722755292130B08D2AAB97FD34EC120EE265948D19C17ABF9B7213BAF82D65B"
			+ "85AEF3D078640C98597B6027B441A01FF1DD2C190F5E93C454806C11D8806141"
			+ "A7CF28D519BE3DA65F3170153D278FF247EFBA98A71A08116215BBA5C999A7C7"
			+ "17509B092E845C1266BA0D262CBEE6ED0736A96FA347C8BD856DC76B84EBEB96";

	private final CurveField curve1 = new CurveField(new Element(P, B));
	private final CurveField curve2 = new CurveField(new Element(P, BigInteger.ZERO, B));
	private final Pairing pairing = new Pairing(P, N, T);
	/**
	 * g1 and g2 start as empty curve elements; the private constructor fills them from P1 and P2
	 * before anything else uses them.
	 */
	private final CurveElement g1 = curve1.newElement();
	private final CurveElement g2 = curve2.newElement();
	private final BigInteger sigMasterKey;
	private final BigInteger encMasterKey;
	/**
	 * Not final: the setters can swap in an imported master public key, which then no longer
	 * matches sigMasterKey or encMasterKey.
	 */
	private CurveElement signMPub;
	private CurveElement encMPub;

	/** Random master signature and encryption keys in [1, N-1]. */
	public SM9KeyGenerator() {
		this(randomKey(), randomKey());
	}

	public SM9KeyGenerator(FMSM9MasterPrikey sigMasterKey, FMSM9MasterPrikey encMasterKey) {
		// The bytes from getS are read as unsigned, so a key whose top bit is set stays positive.
		this(new BigInteger(1, sigMasterKey.getS()), new BigInteger(1, encMasterKey.getS()));
	}

	private SM9KeyGenerator(BigInteger ks, BigInteger ke) {
		g1.setFromBytes(HexFormat.of().parseHex(P1));
		g2.setFromBytes(HexFormat.of().parseHex(P2));
		sigMasterKey = ks;
		encMasterKey = ke;
		// mul always runs on a duplicate, so g1 and g2 are never its receiver and keep the
		// generator values that later key derivations start from.
		signMPub = g2.duplicate().mul(ks);
		encMPub = g1.duplicate().mul(ke);
	}

	private static BigInteger randomKey() {
		SecureRandom srand = new SecureRandom();
		while (true) {
			// Rejection sampling: draws N.bitLength() random bits and retries until 0 < k < N, so
			// the key is uniform in [1, N-1].
			BigInteger k = new BigInteger(N.bitLength(), srand);
			if (k.compareTo(N) < 0 && k.signum() > 0) {
				return k;
			}
		}
	}

	public BigInteger getN() {
		return N;
	}

	public CurveElement getG1() {
		// Returns the shared instance, not a copy; this class only calls mul on duplicates of it.
		return g1;
	}

	public CurveElement getG2() {
		return g2;
	}

	public CurveField getCurve1() {
		return curve1;
	}

	public CurveField getCurve2() {
		return curve2;
	}

	/** Ppub-s = [ks]P2. */
	public CurveElement getSignMPub() {
		return signMPub;
	}

	/** For a party that holds only the published master public key. */
	public void setSignMPub(CurveElement signMPub) {
		// genSignPrikey still uses this object's own sigMasterKey, so keys it issues do not match
		// an imported Ppub-s.
		this.signMPub = signMPub;
	}

	/** Ppub-e = [ke]P1. */
	public CurveElement getEncMPub() {
		return encMPub;
	}

	public void setEncMPub(CurveElement encMPub) {
		this.encMPub = encMPub;
	}

	/** e(p, q) for p in G1 and q in G2. */
	public Element pair(CurveElement p, CurveElement q) {
		return pairing.pairing(p, q);
	}

	/** The signature key ds = [t2]P1 of id, with hid 0x01. */
	public SM9UserKeypair genSignPrikey(byte[] id) {
		// The tag 0 goes with signature keys and 1 with encryption keys, the same convention the
		// tests pass to setFromBytes and FMSM9MasterPubkey.
		return new SM9UserKeypair(g1.duplicate().mul(t2(id, (byte) 0x01, sigMasterKey)), 0);
	}

	/** The encryption key de = [t2]P2 of id, with hid 0x03. */
	public SM9UserKeypair genEncPrikey(byte[] id) {
		return new SM9UserKeypair(g2.duplicate().mul(t2(id, (byte) 0x03, encMasterKey)), 1);
	}

	/**
	 * t2 = s * t1^-1 mod N with t1 = H1(id || hid, N) + s; t1 = 0 throws ArithmeticException (the
	 * standard then asks for a new master key).
	 */
	private static BigInteger t2(byte[] id, byte hid, BigInteger s) {
		// H1 is taken with prefix 0x01 over id || hid, and the sum with s is reduced mod N before
		// the inverse.
		BigInteger t1 = SM9Prf.Hfun(SM9Prf.byteMerger(id, new byte[] { hid }), N, (byte) 0x01).add(s).mod(N);
		return s.multiply(t1.modInverse(N)).mod(N);
	}
}

/*
 * Provides the SM3-based building blocks that SM9 uses: a counter-mode KDF, the H1/H2
 * hash-to-range built on it, a hash MAC, and byte helpers for concatenation, xor, 32-bit integers
 * and GT elements. Every hashing method makes its own SoftSM3Digest, so the methods share no state
 * and can be called in any order.
 */
package com.sydeno.util;

import com.sm2alg.SoftSM3Digest;
import com.sydeno.api.Element;

import java.math.BigInteger;

/**
 * The SM9 (GM/T 0044) helper functions on SM3: H1/H2, the KDF, the MAC, and the byte forms.
 */
public class SM9Prf {

	/**
	 * Where the 32-byte blocks of a GT element's toBytes (the coefficients of w^0 .. w^11, with
	 * u = w^6 and v = w^3) stand in the standard's order: w^2, w, 1; v part first; u part first.
	 */
	private static final int[] GT_ORDER = { 11, 5, 8, 2, 10, 4, 7, 1, 9, 3, 6, 0 };

	/**
	 * H1 (prefix 0x01) or H2 (prefix 0x02): an integer in [1, n-1] from hlen = 8 * ceil(5 * log2(n) / 32)
	 * bits of KDF(prefix || z).
	 */
	public static BigInteger Hfun(byte[] z, BigInteger n, byte prefix) {
		// For n of 256 bits, (5 * 256 + 31) / 32 = 40, so hlen = 320 bits, which is 40 bytes taken
		// from two rounds of KDF output.
		int hlen = 8 * ((5 * n.bitLength() + 31) / 32);
		byte[] ha = KDF(byteMerger(new byte[] { prefix }, z), hlen);
		// Ha mod (n-1) lies in [0, n-2], so adding 1 keeps the result out of zero and inside [1,
		// n-1].
		return new BigInteger(1, ha).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	}

	/**
	 * klen bits of SM3(z || ct1) || SM3(z || ct2) || ..., the counter 32 bits big-endian from 1.
	 */
	public static byte[] KDF(byte[] z, long klen) {
		// klen is in bits and rounded up to whole bytes; klen 0 gives an empty array and no
		// hashing.
		byte[] k = new byte[(int) ((klen + 7) / 8)];
		byte[] hash = new byte[32];
		SoftSM3Digest sm3 = new SoftSM3Digest();
		// The digest is reused across rounds because doFinal resets it, and each round hashes z
		// again with the next counter. For 40 bytes, round 1 fills bytes 0-31 and round 2 supplies
		// only the first 8 of its 32.
		for (int ct = 1, off = 0; off < k.length; ct++, off += 32) {
			sm3.update(z, 0, z.length);
			sm3.update(intToByteArray(ct), 0, 4);
			sm3.doFinal(hash, 0);
			System.arraycopy(hash, 0, k, off, Math.min(32, k.length - off));
		}
		return k;
	}

	/** SM3(z || k2). */
	public static byte[] MAC(byte[] k2, byte[] z) {
		// The data z comes first and the key k2 last, the reverse of the parameter order.
		byte[] data = byteMerger(z, k2);
		byte[] mac = new byte[32];
		SoftSM3Digest sm3 = new SoftSM3Digest();
		sm3.update(data, 0, data.length);
		sm3.doFinal(mac, 0);
		return mac;
	}

	/** The 384 bytes of a GT element in the standard's order. */
	public static byte[] GTFiniteElementToByte(Element e) {
		byte[] b = e.toBytes();
		byte[] out = new byte[384];
		for (int i = 0; i < 12; i++) {
			// For example, output block 0 takes input block 11, the coefficient of w^11.
			System.arraycopy(b, 32 * GT_ORDER[i], out, 32 * i, 32);
		}
		return out;
	}

	public static byte[] byteMerger(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** a xor b, as long as a. */
	public static byte[] xor(byte[] a, byte[] b) {
		// b must be at least as long as a; any extra bytes of b are ignored.
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}

	/** 4 bytes big-endian. */
	public static byte[] intToByteArray(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static int ByteArrayToint(byte[] b) {
		// Reads only the first four bytes, big-endian; this is the inverse of intToByteArray.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}

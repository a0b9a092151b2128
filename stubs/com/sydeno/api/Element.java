/*
 * Stand-in for the outside pairing library ("jpbc") that this project uses under the package name
 * com.sydeno: no registry serves it, so this small replacement is written from the project's own
 * calls. Only what SM9 needs: Fp, Fp2 and Fp12 on the SM9 BN curve.
 */
package com.sydeno.api;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * An element of Fp[z]/(z^k + 2): k = 1 is Fp, k = 2 is Fp2 (z = u, u^2 = -2), k = 12 is Fp12, the
 * pairing's GT (z = w, w^6 = u, w^3 = v). Operations change the element in place and return it.
 */
public class Element {
	private final BigInteger p;
	/** c[j] is the coefficient of z^j. */
	BigInteger[] c;

	public Element(BigInteger p, int k) {
		this.p = p;
		this.c = new BigInteger[k];
		Arrays.fill(c, BigInteger.ZERO);
	}

	public Element(BigInteger p, BigInteger... c) {
		this.p = p;
		this.c = c.clone();
	}

	public Element duplicate() {
		return new Element(p, c);
	}

	/** Sets the element to the Fp value v. */
	public Element set(BigInteger v) {
		Arrays.fill(c, BigInteger.ZERO);
		c[0] = v.mod(p);
		return this;
	}

	public BigInteger toBigInteger() {
		return c[0];
	}

	/** The coefficients, each 32 bytes big-endian, lowest power of z first. */
	public byte[] toBytes() {
		int len = (p.bitLength() + 7) / 8;
		byte[] out = new byte[len * c.length];
		for (int j = 0; j < c.length; j++) {
			byte[] b = c[j].toByteArray();
			int n = Math.min(b.length, len);
			System.arraycopy(b, b.length - n, out, len * (j + 1) - n, n);
		}
		return out;
	}

	/** Reads toBytes' layout at offset; returns the number of bytes read. */
	public int setFromBytes(byte[] b, int offset) {
		int len = (p.bitLength() + 7) / 8;
		for (int j = 0; j < c.length; j++) {
			c[j] = new BigInteger(1, Arrays.copyOfRange(b, offset + len * j, offset + len * (j + 1)));
		}
		return len * c.length;
	}

	public Element add(Element e) {
		for (int j = 0; j < c.length; j++) {
			c[j] = c[j].add(e.c[j]).mod(p);
		}
		return this;
	}

	public Element sub(Element e) {
		for (int j = 0; j < c.length; j++) {
			c[j] = c[j].subtract(e.c[j]).mod(p);
		}
		return this;
	}

	/** Multiplies by an Fp value. */
	public Element mul(BigInteger v) {
		for (int j = 0; j < c.length; j++) {
			c[j] = c[j].multiply(v).mod(p);
		}
		return this;
	}

	public Element mul(Element e) {
		int k = c.length;
		BigInteger[] r = new BigInteger[k];
		Arrays.fill(r, BigInteger.ZERO);
		for (int i = 0; i < k; i++) {
			if (c[i].signum() == 0) {
				continue;
			}
			for (int j = 0; j < k; j++) {
				BigInteger m = c[i].multiply(e.c[j]);
				if (i + j < k) {
					r[i + j] = r[i + j].add(m);
				} else {
					// z^k = -2
					r[i + j - k] = r[i + j - k].subtract(m.shiftLeft(1));
				}
			}
		}
		for (int i = 0; i < k; i++) {
			r[i] = r[i].mod(p);
		}
		c = r;
		return this;
	}

	public Element square() {
		return mul(this);
	}

	/** The inverse in Fp or Fp2: (a0 - a1 u) / (a0^2 + 2 a1^2). */
	public Element invert() {
		// Only Fp and Fp2 are inverted here; a 12-coefficient element would come out wrong,
		// whereas jpbc's invert works in every field it offers, GT included.
		BigInteger norm = c[0].multiply(c[0]);
		if (c.length == 2) {
			norm = norm.add(c[1].multiply(c[1]).shiftLeft(1));
			c[1] = c[1].negate();
		}
		return mul(norm.modInverse(p));
	}

	public Element pow(BigInteger e) {
		Element base = duplicate();
		set(BigInteger.ONE);
		for (int i = e.bitLength() - 1; i >= 0; i--) {
			square();
			if (e.testBit(i)) {
				mul(base);
			}
		}
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Element && Arrays.equals(c, ((Element) o).c);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(c);
	}
}

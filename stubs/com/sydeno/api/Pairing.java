/*
 * Stand-in for the outside pairing library ("jpbc") that this project uses under the package name
 * com.sydeno: no registry serves it, so this small replacement is written from the project's own
 * calls. Only what SM9 needs: Fp, Fp2 and Fp12 on the SM9 BN curve.
 */
package com.sydeno.api;

import com.sydeno.field.curve.CurveElement;

import java.math.BigInteger;

/**
 * The R-ate pairing of SM9 (GM/T 0044) on its BN curve: e(P, Q) for P in G1 = E(Fp)[N] and Q in
 * G2 = E'(Fp2)[N], E' the twist y^2 = x^3 + b u, mapped into E(Fp12) by (x, y) -> (x w^-2, y w^-3).
 */
public class Pairing {
	private final BigInteger p;
	private final BigInteger loop;
	private final BigInteger finalExponent;
	/** w^(p-1) = c in Fp, so the Frobenius map sends a twist point (x, y) to (x^p c^-2, y^p c^-3). */
	private final BigInteger frobX;
	private final BigInteger frobY;

	public Pairing(BigInteger p, BigInteger n, BigInteger t) {
		this.p = p;
		this.loop = t.multiply(BigInteger.valueOf(6)).add(BigInteger.TWO);
		this.finalExponent = p.pow(12).subtract(BigInteger.ONE).divide(n);
		BigInteger c = p.subtract(BigInteger.TWO).modPow(p.subtract(BigInteger.ONE).divide(BigInteger.valueOf(12)), p);
		this.frobX = c.pow(2).modInverse(p);
		this.frobY = c.pow(3).modInverse(p);
	}

	public Element pairing(CurveElement P, CurveElement Q) {
		BigInteger xP = P.getX().toBigInteger();
		BigInteger yP = P.getY().toBigInteger();
		CurveElement T = Q.duplicate();
		Element f = new Element(p, 12).set(BigInteger.ONE);
		for (int i = loop.bitLength() - 2; i >= 0; i--) {
			f.square().mul(line(T, T, xP, yP));
			T.add(T);
			if (loop.testBit(i)) {
				f.mul(line(T, Q, xP, yP));
				T.add(Q);
			}
		}
		CurveElement Q1 = frobenius(Q);
		CurveElement Q2 = frobenius(Q1);
		Q2.getY().mul(p.subtract(BigInteger.ONE));
		f.mul(line(T, Q1, xP, yP));
		T.add(Q1);
		f.mul(line(T, Q2, xP, yP));
		return f.pow(finalExponent);
	}

	private CurveElement frobenius(CurveElement Q) {
		CurveElement R = Q.duplicate();
		R.getX().pow(p).mul(frobX);
		R.getY().pow(p).mul(frobY);
		return R;
	}

	/**
	 * The line through T and V at P, (yP - yT) - l (xP - xT) with the slope l = l' w^-1, times w^3:
	 * (l' xT' - yT') - l' xP w^2 + yP w^3. The factor w^3 = v lies in Fp4 and vanishes in the final
	 * exponentiation.
	 */
	private Element line(CurveElement T, CurveElement V, BigInteger xP, BigInteger yP) {
		Element l = T.slope(V);
		Element a = l.duplicate().mul(T.getX()).sub(T.getY());
		l.mul(xP.negate());
		Element g = new Element(p, 12);
		g.c[0] = a.c[0];
		g.c[6] = a.c[1];
		g.c[2] = l.c[0];
		g.c[8] = l.c[1];
		g.c[3] = yP;
		return g;
	}
}

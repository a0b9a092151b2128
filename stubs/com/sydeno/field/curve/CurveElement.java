/*
 * Stand-in for the outside pairing library ("jpbc") that this project uses under the package name
 * com.sydeno: no registry serves it, so this small replacement is written from the project's own
 * calls. Only what SM9 needs: Fp, Fp2 and Fp12 on the SM9 BN curve.
 */
package com.sydeno.field.curve;

import com.sydeno.api.Element;

import java.math.BigInteger;

/**
 * A point in affine coordinates on a CurveField. Operations change the point in place and return
 * it; getX and getY hand out the point's own coordinates.
 */
public class CurveElement {
	private final CurveField curve;
	private Element x;
	private Element y;
	private int infFlag = 1;

	CurveElement(CurveField curve) {
		this.curve = curve;
		this.x = curve.b.duplicate().set(BigInteger.ZERO);
		this.y = curve.b.duplicate().set(BigInteger.ZERO);
	}

	public CurveElement duplicate() {
		CurveElement r = new CurveElement(curve);
		r.x = x.duplicate();
		r.y = y.duplicate();
		r.infFlag = infFlag;
		return r;
	}

	public Element getX() {
		return x;
	}

	public Element getY() {
		return y;
	}

	public void setInfFlag(int infFlag) {
		this.infFlag = infFlag;
	}

	/** Finite and on the curve. */
	public boolean isValid() {
		// A point at infinity is never valid in this stub, whereas jpbc's CurveElement.isValid
		// returns true for it.
		return infFlag == 0 && y.duplicate().square().equals(x.duplicate().square().mul(x).add(curve.b));
	}

	/** The slope of the line through this point and q: the tangent when they are equal. */
	public Element slope(CurveElement q) {
		if (x.equals(q.x) && y.equals(q.y)) {
			return x.duplicate().square().mul(BigInteger.valueOf(3)).mul(y.duplicate().add(y).invert());
		}
		return q.y.duplicate().sub(y).mul(q.x.duplicate().sub(x).invert());
	}

	public CurveElement add(CurveElement q) {
		if (q.infFlag != 0) {
			return this;
		}
		if (infFlag != 0) {
			x = q.x.duplicate();
			y = q.y.duplicate();
			infFlag = 0;
			return this;
		}
		if (x.equals(q.x) && !y.equals(q.y)) {
			infFlag = 1;
			return this;
		}
		Element l = slope(q);
		Element x3 = l.duplicate().square().sub(x).sub(q.x);
		y = l.mul(x.duplicate().sub(x3)).sub(y);
		x = x3;
		return this;
	}

	/** The scalar multiple [n]P, by double-and-add. */
	public CurveElement mul(BigInteger n) {
		CurveElement r = new CurveElement(curve);
		for (int i = n.bitLength() - 1; i >= 0; i--) {
			r.add(r);
			if (n.testBit(i)) {
				r.add(this);
			}
		}
		x = r.x;
		y = r.y;
		infFlag = r.infFlag;
		return this;
	}

	/** x || y, each coordinate as Element.toBytes gives it. */
	public byte[] toBytes() {
		byte[] bx = x.toBytes();
		byte[] by = y.toBytes();
		byte[] out = new byte[bx.length + by.length];
		System.arraycopy(bx, 0, out, 0, bx.length);
		System.arraycopy(by, 0, out, bx.length, by.length);
		return out;
	}

	public void setFromBytes(byte[] b) {
		setFromBytes(b, 0);
	}

	public void setFromBytes(byte[] b, int offset) {
		offset += x.setFromBytes(b, offset);
		y.setFromBytes(b, offset);
		infFlag = 0;
	}
}

/*
 * Stand-in for the outside pairing library ("jpbc") that this project uses under the package name
 * com.sydeno: no registry serves it, so this small replacement is written from the project's own
 * calls. Only what SM9 needs: Fp, Fp2 and Fp12 on the SM9 BN curve.
 */
package com.sydeno.field.curve;

import com.sydeno.api.Element;

/**
 * The curve y^2 = x^3 + b over the field that b belongs to (Fp for G1, Fp2 for the twist of G2).
 */
public class CurveField {
	final Element b;

	/**
	 * Only curves with no x term are modelled; jpbc's CurveField also takes the coefficient a.
	 */
	public CurveField(Element b) {
		this.b = b;
	}

	/** A new point, at infinity until its coordinates are set and its infinity flag is 0. */
	public CurveElement newElement() {
		return new CurveElement(this);
	}
}

/*
 * Holds the two integers r and s of a signature and converts them to and from an ASN.1 sequence,
 * encoding as BER where SM2Cipher uses DER.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;

import java.util.Enumeration;

public class SM2Signature extends ASN1Encodable {

	DERInteger r;
	DERInteger s;
	
	@SuppressWarnings("unchecked")
	public SM2Signature(ASN1Sequence seq) {
		// Reads r then s by position. A one-element sequence throws NoSuchElementException, and
		// elements after the second are ignored.
		Enumeration<Object> e = seq.getObjects();
		r = (DERInteger) e.nextElement();
		s = (DERInteger) e.nextElement();

	}

	public SM2Signature(DERInteger r, DERInteger s) {
		this.r = r;
		this.s = s;
	}

	/**
	 * A null argument reaches getClass in the error path and throws NullPointerException.
	 */
	public static SM2Signature getInstance(Object o) {
		if (o instanceof SM2Signature) {
			return (SM2Signature) o;
		}

		if (o instanceof ASN1Sequence) {
			return new SM2Signature((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}

	public DERInteger getR() {
		return r;
	}

	public DERInteger getS() {
		return s;
	}

	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(r);
		v.add(s);

		return new BERSequence(v);
	}

}

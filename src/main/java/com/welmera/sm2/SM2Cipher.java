/*
 * Holds four ASN.1 values, two integers and two octet strings, and converts between them and a DER
 * sequence in a fixed order. The sequence constructor and toASN1Object use the same order, so an
 * encoded object read back through getInstance yields the same fields.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.util.Enumeration;

public class SM2Cipher extends ASN1Encodable {

	DERInteger XCoordinate;
	DERInteger YCoordinate;
	DEROctetString HASH;
	DEROctetString CipherText;

	@SuppressWarnings("unchecked")
	public SM2Cipher(ASN1Sequence seq) {
		// Elements are taken strictly by position. A shorter sequence throws
		// NoSuchElementException, and a wrong element type throws ClassCastException. Elements
		// past the fourth are ignored.
		Enumeration<Object> e = seq.getObjects();
		XCoordinate = (DERInteger) e.nextElement();
		YCoordinate = (DERInteger) e.nextElement();
		HASH = (DEROctetString) e.nextElement();
		CipherText = (DEROctetString) e.nextElement();
	}

	public SM2Cipher(DERInteger XCoordinate, DERInteger YCoordinate, DEROctetString HASH, DEROctetString CipherText) {
		this.XCoordinate = XCoordinate;
		this.YCoordinate = YCoordinate;
		this.HASH = HASH;
		this.CipherText = CipherText;
	}

	/**
	 * Returns an existing instance unchanged and parses any ASN1Sequence. A null argument fails
	 * with NullPointerException when the error message calls getClass.
	 */
	public static SM2Cipher getInstance(Object o) {
		if (o instanceof SM2Cipher) {
			return (SM2Cipher) o;
		}

		if (o instanceof ASN1Sequence) {
			return new SM2Cipher((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}

	public DERInteger getX() {
		return XCoordinate;
	}

	public DERInteger getY() {
		return YCoordinate;
	}

	public DEROctetString getHASH() {
		return HASH;
	}

	public DEROctetString getCipherText() {
		return CipherText;
	}

	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(XCoordinate);
		v.add(YCoordinate);
		v.add(HASH);
		v.add(CipherText);

		return new DERSequence(v);
	}

}

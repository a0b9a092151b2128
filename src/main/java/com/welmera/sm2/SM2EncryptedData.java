/*
 * Wraps an encrypted-content value with a version integer and encodes the pair as a BER sequence.
 * The version is not taken from the caller: toASN1Object writes 1 into the field on each encode.
 * After the one-argument constructor, getVersion therefore returns null until the object has been
 * encoded once.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;

import java.util.Enumeration;

public class SM2EncryptedData extends ASN1Encodable {
	private DERInteger version;
	private SM2EncryptedContentInfo sm2EncryptedContentInfo;

	public SM2EncryptedData(ASN1Sequence seq) {
		@SuppressWarnings("unchecked")
		Enumeration<Object> e = seq.getObjects();
		// The second element is cast directly to SM2EncryptedContentInfo rather than built through
		// a factory, so the sequence must already hold an instance of that type.
		version = (DERInteger) e.nextElement();
		sm2EncryptedContentInfo = (SM2EncryptedContentInfo) e.nextElement();
	}

	public SM2EncryptedData(SM2EncryptedContentInfo sm2EncryptedContentInfo) {
		this.sm2EncryptedContentInfo = sm2EncryptedContentInfo;
	}

	public static SM2EncryptedData getInstance(Object o) {
		if (o instanceof SM2EncryptedData) {
			return (SM2EncryptedData) o;
		}

		if (o instanceof ASN1Sequence) {
			return new SM2EncryptedData((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	public SM2EncryptedContentInfo getSM2EncryptedContentInfo() {
		return sm2EncryptedContentInfo;
	}

	public DERInteger getVersion() {
		return version;
	}

	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		version = new DERInteger(1);
		v.add(version);
		v.add(sm2EncryptedContentInfo);		
		return new BERSequence(v);
	}
}

/*
 * Groups a set of recipient entries and an encrypted-content value under a version integer. It
 * reads them from an ASN1Sequence by position and writes them back as a BER sequence in the same
 * order: version, recipient set, content. getInstance accepts both existing instances and raw
 * sequences.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;

import java.util.Enumeration;

public class SM2EnvelopedData extends ASN1Encodable {
	
	private DERInteger version;
	private ASN1Set sm2RecipientInfos;
	private SM2EncryptedContentInfo sm2EncryptedContentInfo;
	
	public SM2EnvelopedData(ASN1Sequence seq) {
		@SuppressWarnings("unchecked")
		Enumeration<Object> e = seq.getObjects();
		// Reads are positional: too few elements throws NoSuchElementException, a mismatched type
		// throws ClassCastException, and extra elements are ignored.
		version = (DERInteger)e.nextElement();
		sm2RecipientInfos = (ASN1Set)e.nextElement();
		sm2EncryptedContentInfo = (SM2EncryptedContentInfo)e.nextElement();
	}
	
	public SM2EnvelopedData(ASN1Set sm2RecipientInfos, SM2EncryptedContentInfo sm2EncryptedContentInfo) {
		this.sm2RecipientInfos = sm2RecipientInfos;
		this.sm2EncryptedContentInfo = sm2EncryptedContentInfo;
	}

	public static SM2EnvelopedData getInstance(Object o) {
		if (o instanceof SM2EnvelopedData) {
			return (SM2EnvelopedData) o;
		}
		
		if (o instanceof ASN1Sequence) {
			return new SM2EnvelopedData((ASN1Sequence) o);
		}
		
		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	
	public ASN1Set getSM2RecipientInfo() {
		return sm2RecipientInfos;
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
		// Overwrites the stored version with 1 on every encode. A parsed version other than 1 is
		// therefore not written back, and getVersion changes after the first encode.
		version = new DERInteger(1);
		v.add(version);
		v.add(sm2RecipientInfos);
		v.add(sm2EncryptedContentInfo);
		
		return new BERSequence(v);
	}
	
}

/*
 * Carries a public key, an X.509 certificate structure and an octet-string user identifier under a
 * version integer. These are encoded as a BER sequence in the order version, key, certificate,
 * identifier. The sequence constructor reads the same four positions, and getInstance either
 * returns an existing instance or parses a sequence.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

import java.util.Enumeration;

public class SM2KeyAgreementInfo extends ASN1Encodable {
	private DERInteger version;
	SM2PublicKey sm2PublicKey;
	X509CertificateStructure userCertificate;
	ASN1OctetString userID;
	
	public SM2KeyAgreementInfo(ASN1Sequence seq) {
		@SuppressWarnings("unchecked")
		Enumeration<Object> e = seq.getObjects();
		// The sequence must hold these types in this order, with SM2PublicKey and
		// X509CertificateStructure objects already built. Fewer than four elements throws
		// NoSuchElementException.
		version = (DERInteger)e.nextElement();
		sm2PublicKey = (SM2PublicKey)e.nextElement();
		userCertificate = (X509CertificateStructure)e.nextElement();
		userID = (ASN1OctetString)e.nextElement();
	}
	
	public SM2KeyAgreementInfo(SM2PublicKey sm2PublicKey, X509CertificateStructure userCertificate, ASN1OctetString userID) {
		this.sm2PublicKey = sm2PublicKey;
		this.userCertificate = userCertificate;
		this.userID = userID;
	}
	
	public static SM2KeyAgreementInfo getInstance(Object o) {
		if(o instanceof SM2KeyAgreementInfo) {
			return (SM2KeyAgreementInfo) o;
		}
		if (o instanceof ASN1Sequence) {
			return new SM2KeyAgreementInfo((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}

	public SM2PublicKey getSM2PublicKey() {
		return sm2PublicKey;
	}
	
	public X509CertificateStructure getUserCertificate() {
		return userCertificate;
	}

	public ASN1OctetString getUserID() {
		return userID;
	}

	public DERInteger getVersion() {
		return version;
	}

	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Version is fixed at 1 and stored back into the field, so after the three-argument
		// constructor getVersion returns null until the first encode.
		version = new DERInteger(1);
		v.add(version);
		v.add(sm2PublicKey);
		v.add(userCertificate);
		v.add(userID);		
		return new BERSequence(v);
	}
}

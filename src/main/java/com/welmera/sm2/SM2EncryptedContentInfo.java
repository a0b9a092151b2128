/*
 * Maps one ASN.1 EncryptedContentInfo between its Bouncy Castle sequence form and three typed
 * fields. Parsing goes through getInstance or the sequence constructor and reads the elements
 * strictly in order. toASN1Object writes them back in the same order, with the optional content
 * present only when the field is set.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

/**
 * EncryptedContentInfo ::= SEQUENCE {
 * 	contentType OBJECT IDENTIFIER,
 * 	contentEncryptionAlgorithm AlgorithmIdentifier,
 * 	encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }
 */
public class SM2EncryptedContentInfo extends ASN1Encodable {
	private DERObjectIdentifier contentType;
	private AlgorithmIdentifier contentEncryptionAlgorithm;
	private ASN1OctetString encryptedContent;

	public SM2EncryptedContentInfo(ASN1Sequence seq) {
		@SuppressWarnings("unchecked")
		Enumeration<Object> e = seq.getObjects();
		// The first element is cast directly, so anything other than an object identifier fails
		// with ClassCastException. A sequence with fewer than two elements makes nextElement
		// throw.
		contentType = (DERObjectIdentifier) e.nextElement();
		contentEncryptionAlgorithm = AlgorithmIdentifier.getInstance(e.nextElement());
		if (e.hasMoreElements()) {
			// A third element must be a tagged object; explicit false reads its contents as the
			// OCTET STRING itself under the implicit tag.
			encryptedContent = ASN1OctetString.getInstance((ASN1TaggedObject) e.nextElement(), false);
		}
	}

	/**
	 * encryptedContent may be null, in which case the encoded sequence omits it.
	 */
	public SM2EncryptedContentInfo(DERObjectIdentifier contentType, AlgorithmIdentifier contentEncryptionAlgorithm, ASN1OctetString encryptedContent) {
		this.contentType = contentType;
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
		this.encryptedContent = encryptedContent;
	}

	public static SM2EncryptedContentInfo getInstance(Object o) {
		// An existing instance is returned as is, not copied; a null argument reaches o.getClass()
		// and throws NullPointerException.
		if (o instanceof SM2EncryptedContentInfo) {
			return (SM2EncryptedContentInfo) o;
		}

		if (o instanceof ASN1Sequence) {
			return new SM2EncryptedContentInfo((ASN1Sequence) o);
		}

		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}

	public DERObjectIdentifier getContentType() {
		return contentType;
	}

	public AlgorithmIdentifier getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

	public ASN1OctetString getEncryptedContent() {
		return encryptedContent;
	}

	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(contentType);
		v.add(contentEncryptionAlgorithm);
		if (encryptedContent != null) {
			// explicit false gives the implicit [0] tag that the sequence constructor's parser
			// expects, and the entry is added only when content exists.
			v.add(new BERTaggedObject(false, 0, encryptedContent));
		}
		// Built as a BER sequence; getDEREncoded still yields DER, which the tests read back with
		// ASN1Object.fromByteArray.
		return new BERSequence(v);
	}
}

/*
 * Describes one recipient: a version, an issuer-and-serial-number reference, a key-encryption
 * algorithm and the encrypted key as an octet string, encoded as a BER sequence in that order. The
 * encrypted key can be supplied as raw octets or as an SM2Cipher, which is stored as its DER
 * encoding. getSm2Cipher reverses that step by parsing the octets back into an SM2Cipher.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

public class SM2RecipientInfo extends ASN1Encodable {
	private DERInteger version;
	IssuerAndSerialNumber issuerAndSerialNumber;
	private AlgorithmIdentifier keyEncryptionAlgorithm;
	private ASN1OctetString encryptedKey;
	
	public SM2RecipientInfo(ASN1Sequence seq) {
		@SuppressWarnings("unchecked")
		Enumeration<Object> e = seq.getObjects();
		// Elements are cast by position, so the sequence must already hold IssuerAndSerialNumber
		// and AlgorithmIdentifier objects rather than raw sequences. Fewer than four elements
		// throws NoSuchElementException.
		version = (DERInteger)e.nextElement();
		issuerAndSerialNumber = (IssuerAndSerialNumber)e.nextElement();
		keyEncryptionAlgorithm = (AlgorithmIdentifier)e.nextElement();
		encryptedKey = (ASN1OctetString)e.nextElement();
	}
	
	public SM2RecipientInfo(IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmIdentifier keyEncryptionAlgorithm, ASN1OctetString encryptedKey) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.encryptedKey = encryptedKey;
	}

	
	public SM2RecipientInfo(IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmIdentifier keyEncryptionAlgorithm, SM2Cipher sm2Cipher) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		// Stores only the DER bytes of the cipher, so its structure is recovered later by parsing,
		// as getSm2Cipher does.
		this.encryptedKey = new DEROctetString(sm2Cipher.getDEREncoded());
	}
	

	
	public static SM2RecipientInfo getInstance(Object o) {
		if (o instanceof SM2RecipientInfo) {
			return (SM2RecipientInfo) o;
		}
		
		if (o instanceof ASN1Sequence) {
			return new SM2RecipientInfo((ASN1Sequence) o);
		}
		
		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmIdentifier getkeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}
	
	public ASN1OctetString getEncryptedKey() {
		return encryptedKey;
	}
	
	public SM2Cipher getSm2Cipher()  {
		// Only the first object in the octets is read, and any trailing bytes are ignored. An
		// IOException is printed and becomes a null result. A parsed object that is not a sequence
		// makes getInstance throw IllegalArgumentException.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(encryptedKey.getOctets());
        DERInputStream derInputStream = new DERInputStream(byteArrayInputStream);
        
        try {
			return SM2Cipher.getInstance(derInputStream.readObject());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public DERInteger getVersion() {
		return version;
	}
	
	@Override
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Version is always written as 1, replacing any parsed value.
		version = new DERInteger(1);
		v.add(version);
		v.add(issuerAndSerialNumber);
		v.add(keyEncryptionAlgorithm);
		v.add(encryptedKey);
		return new BERSequence(v);
	}

}

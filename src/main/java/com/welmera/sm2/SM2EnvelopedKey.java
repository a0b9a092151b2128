/*
 * Bundles a symmetric algorithm identifier, an SM2Cipher carrying the encrypted symmetric key, a
 * public key and an encrypted private key held as a bit string, and encodes them as one DER
 * sequence. Unlike the version-carrying classes beside it, it has no version field, and encoding
 * changes no state.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class SM2EnvelopedKey extends ASN1Encodable {

	/**
	 * EnvelopedKey ::= Sequence{
	 * 	symAlgID algorithm;
	 * 	symEncryptedKey SEQUENCE{
	 * 		sm2Cipher SM2Cipher;
	 *  }
	 *  Sm2PublicKey SM2PublicKey;
	 *  Sm2EncryptedPrivateKey BITSTRING;  
	 */
	
	AlgorithmIdentifier symAlgID;
	SM2Cipher symEncryptedKey;
	SM2PublicKey Sm2PublicKey;
	DERBitString Sm2EncryptedPrivateKey;

	public SM2EnvelopedKey(ASN1Sequence seq) {
		@SuppressWarnings("unchecked")
		Enumeration<Object> e = seq.getObjects();
		// Each element is cast to its final type instead of going through that type's getInstance
		// factory. The sequence must already contain AlgorithmIdentifier, SM2Cipher, SM2PublicKey
		// and DERBitString objects in that order, or a ClassCastException follows; too few
		// elements give NoSuchElementException.
		symAlgID =(AlgorithmIdentifier) e.nextElement();
		symEncryptedKey = (SM2Cipher) e.nextElement();
		Sm2PublicKey = (SM2PublicKey) e.nextElement();
		Sm2EncryptedPrivateKey = (DERBitString) e.nextElement();
	}
	
	public SM2EnvelopedKey(AlgorithmIdentifier symAlgID,SM2Cipher symEncryptedKey,SM2PublicKey Sm2PublicKey,DERBitString Sm2EncryptedPrivateKey) {
		this.symAlgID = symAlgID;
		this.symEncryptedKey = symEncryptedKey;
		this.Sm2PublicKey = Sm2PublicKey;
		this.Sm2EncryptedPrivateKey = Sm2EncryptedPrivateKey;
	
	}
	
	public static SM2EnvelopedKey getInstance(Object o) {
		if (o instanceof SM2EnvelopedKey) {
			return (SM2EnvelopedKey) o;
		}
		
		if (o instanceof ASN1Sequence) {
			return new SM2EnvelopedKey((ASN1Sequence) o);
		}
		
		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	
	public AlgorithmIdentifier getAlgID() {
		return symAlgID;
	}
	
	public SM2Cipher getSymEncryptedKey() {
		return symEncryptedKey;
	}
	
	public SM2PublicKey getSm2PublicKey() {
		return Sm2PublicKey;
	}

	public DERBitString getSm2EncryptedPrivateKey() {
		return Sm2EncryptedPrivateKey;
	}

	

	@Override
	public DERObject toASN1Object() {
		// Field order matches the sequence constructor, which lets getInstance read this encoding
		// back positionally.
		ASN1EncodableVector v = new ASN1EncodableVector();
		
		v.add(symAlgID);
		v.add(symEncryptedKey);
		v.add(Sm2PublicKey);
		v.add(Sm2EncryptedPrivateKey);
		return new DERSequence(v);
	}

}

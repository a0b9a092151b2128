/*
 * Round-trips the SM2 ASN.1 structures through their encodings. Each test builds a structure from
 * fixed filler values, parses it back with getInstance from either the DER bytes or toASN1Object,
 * and compares the encodings or the fields. Shared helpers give a cipher with x 11, y 22, a
 * 32-byte hash and 16 bytes of ciphertext, and a 65-byte public point.
 */
package com.welmera.sm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.junit.Test;

public class SM2StructuresTest {
	private static final AlgorithmIdentifier SM2 = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.301"));
	private static final AlgorithmIdentifier SM4 = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.104"));
	private static final DERObjectIdentifier DATA = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1");

	private static byte[] bytes(int len, int value) {
		// Every byte of the result holds value, so each field is easy to recognise after parsing.
		byte[] b = new byte[len];
		Arrays.fill(b, (byte) value);
		return b;
	}

	private static SM2Cipher cipher() {
		return new SM2Cipher(new DERInteger(BigInteger.valueOf(11)), new DERInteger(BigInteger.valueOf(22)),
				new DEROctetString(bytes(32, 3)), new DEROctetString(bytes(16, 4)));
	}

	private static SM2PublicKey publicKey() {
		byte[] point = bytes(65, 7);
		// 0x04 first, the uncompressed point form, followed by 64 coordinate bytes.
		point[0] = 4;
		return new SM2PublicKey(new DERBitString(point));
	}

	@Test
	public void cipherAndSignatureParseBackFromDer() throws Exception {
		// Goes through DER bytes, so x, y, the hash and the ciphertext must each survive their own
		// encoding.
		SM2Cipher c = SM2Cipher.getInstance(ASN1Object.fromByteArray(cipher().getDEREncoded()));
		assertEquals(BigInteger.valueOf(11), c.getX().getValue());
		assertEquals(BigInteger.valueOf(22), c.getY().getValue());
		assertArrayEquals(bytes(32, 3), c.getHASH().getOctets());
		assertArrayEquals(bytes(16, 4), c.getCipherText().getOctets());

		SM2Signature sig = new SM2Signature(new DERInteger(BigInteger.ONE), new DERInteger(BigInteger.TEN));
		SM2Signature back = SM2Signature.getInstance(ASN1Object.fromByteArray(sig.getDEREncoded()));
		assertEquals(BigInteger.ONE, back.getR().getValue());
		assertEquals(BigInteger.TEN, back.getS().getValue());
	}

	@Test
	public void keysEncode() {
		SM2PublicKey pub = publicKey();
		// SM2PublicKey encodes as the bare BIT STRING of its point, and generateObject gives that
		// same BIT STRING.
		assertArrayEquals(new DERBitString(pub.generateObject().getBytes()).getDEREncoded(), pub.getDEREncoded());
		assertArrayEquals(pub.getDEREncoded(), pub.generateObject().getDEREncoded());
		// A private key is the INTEGER itself, so getInstance on a DERInteger encodes identically.
		assertArrayEquals(new DERInteger(BigInteger.TEN).getDEREncoded(),
				SM2PrivateKey.getInstance(new DERInteger(BigInteger.TEN)).getDEREncoded());
	}

	@Test
	public void recipientInfoGivesItsCipherBack() {
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(new X509Name("CN=Alice"), BigInteger.ONE);
		SM2RecipientInfo info = new SM2RecipientInfo(issuer, SM2, cipher());
		// getSm2Cipher must return a cipher whose encoding matches the one passed in.
		assertArrayEquals(cipher().getDEREncoded(), info.getSm2Cipher().getDEREncoded());
		SM2RecipientInfo back = SM2RecipientInfo.getInstance(info.toASN1Object());
		// The recipient info carries version 1 without being given one, and rebuilding it from
		// toASN1Object must reproduce the same DER.
		assertEquals(BigInteger.ONE, back.getVersion().getValue());
		assertArrayEquals(info.getDEREncoded(), back.getDEREncoded());
	}

	@Test
	public void envelopesEncodeAndRebuild() {
		// Built from the SM4 algorithm, a cipher, the public key and 32 bytes of 9 as the
		// encrypted private key.
		SM2EnvelopedKey key = new SM2EnvelopedKey(SM4, cipher(), publicKey(), new DERBitString(bytes(32, 9)));
		SM2EnvelopedKey keyBack = SM2EnvelopedKey.getInstance(key.toASN1Object());
		assertArrayEquals(key.getDEREncoded(), keyBack.getDEREncoded());
		assertArrayEquals(bytes(32, 9), keyBack.getSm2EncryptedPrivateKey().getBytes());

		SM2EncryptedContentInfo content = new SM2EncryptedContentInfo(DATA, SM4, new DEROctetString(bytes(16, 5)));
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(new X509Name("CN=Bob"), BigInteger.TEN);
		// There is one recipient in the set, so the rebuilt envelope must report size 1.
		SM2EnvelopedData enveloped = new SM2EnvelopedData(new DERSet(new SM2RecipientInfo(issuer, SM2, cipher())), content);
		SM2EnvelopedData envelopedBack = SM2EnvelopedData.getInstance(enveloped.toASN1Object());
		assertArrayEquals(enveloped.getDEREncoded(), envelopedBack.getDEREncoded());
		assertEquals(1, envelopedBack.getSM2RecipientInfo().size());

		SM2EncryptedData encrypted = new SM2EncryptedData(content);
		SM2EncryptedData encryptedBack = SM2EncryptedData.getInstance(encrypted.toASN1Object());
		assertArrayEquals(encrypted.getDEREncoded(), encryptedBack.getDEREncoded());
		// The encrypted data carries version 1 without being given one.
		assertEquals(BigInteger.ONE, encryptedBack.getVersion().getValue());
	}

	/** The content info read from its DER bytes, with and without the optional [0] content. */
	@Test
	public void encryptedContentInfoParsesFromDer() throws Exception {
		// Unlike the envelope tests, these go through real DER bytes, so the sequence constructor
		// must read the implicit [0] tag back.
		SM2EncryptedContentInfo full = SM2EncryptedContentInfo.getInstance(ASN1Object.fromByteArray(
				new SM2EncryptedContentInfo(DATA, SM4, new DEROctetString(bytes(16, 5))).getDEREncoded()));
		assertEquals(DATA, full.getContentType());
		assertEquals(SM4.getObjectId(), full.getContentEncryptionAlgorithm().getObjectId());
		assertArrayEquals(bytes(16, 5), full.getEncryptedContent().getOctets());
		// With null content the sequence has two elements, and the optional field stays null.
		SM2EncryptedContentInfo empty = SM2EncryptedContentInfo.getInstance(ASN1Object.fromByteArray(
				new SM2EncryptedContentInfo(DATA, SM4, null).getDEREncoded()));
		assertNull(empty.getEncryptedContent());
	}

	@Test
	public void keyAgreementInfoEncodesAndRebuilds() {
		// A minimal version-1 certificate body: serial 1, issuer and subject names, a one-day
		// validity (86400000 ms) and the SM2 public key.
		V1TBSCertificateGenerator tbs = new V1TBSCertificateGenerator();
		tbs.setSerialNumber(new DERInteger(BigInteger.ONE));
		tbs.setSignature(SM2);
		tbs.setIssuer(new X509Name("CN=CA"));
		tbs.setStartDate(new Time(new Date(0)));
		tbs.setEndDate(new Time(new Date(86400000L)));
		tbs.setSubject(new X509Name("CN=Alice"));
		tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(SM2, publicKey().generateObject().getBytes()));
		// The certificate sequence holds the TBS body, the signature algorithm and a 64-byte
		// signature bit string, the three parts X509CertificateStructure reads.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs.generateTBSCertificate());
		v.add(SM2);
		v.add(new DERBitString(bytes(64, 1)));
		X509CertificateStructure cert = new X509CertificateStructure(new DERSequence(v));

		SM2KeyAgreementInfo info = new SM2KeyAgreementInfo(publicKey(), cert, new DEROctetString("Alice".getBytes()));
		// Rebuilt from toASN1Object, the certificate's subject must still read CN=Alice and the
		// whole encoding must match.
		SM2KeyAgreementInfo back = SM2KeyAgreementInfo.getInstance(info.toASN1Object());
		assertArrayEquals(info.getDEREncoded(), back.getDEREncoded());
		assertEquals("CN=Alice", back.getUserCertificate().getSubject().toString());
	}
}

/*
 * Implements SM9 identity-based encryption, signatures, key encapsulation and a two-party key
 * agreement over the pairing groups supplied by an SM9KeyGenerator, hashing with SM9Prf and
 * SoftSM3Digest and optionally encrypting with SM4S. Each public ...Soft method first loads the
 * identifier, keys and length settings into the instance fields through a private init method. It
 * then runs the matching private process method, which reads those fields, so concurrent calls on
 * one instance would overwrite each other's settings. The key agreement must run in order:
 * processSponsorS1, then initAgreementReSponsorS1 with processReSponsorS1, then
 * initAgreementSponsor with processSponsorS2, and finally processReSponsorS2. The SM9SponsorData
 * and SM9ReSponsorData objects carry state between these steps.
 */
package com.sydeno;

import com.sm2alg.SoftSM3Digest;
import com.cydalix.SM4S;
import com.sydeno.api.Element;
import com.sydeno.field.curve.CurveElement;
import com.sydeno.util.SM9Prf;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class SM9Engine
{
	/**
	 * Copy of the identifier set by the last init call; processEncrypt, processDecrypt,
	 * processVerify and processDecapsulate read it.
	 */
	private byte[] id;
	/**
	 * Byte lengths of the two KDF output parts: k1len is the SM4S key length used when type is not
	 * 0, and k2len is the MAC key length; the public methods set them from ENC_BLOCK_LENGTH and
	 * ENC_MAC_LENGTH.
	 */
	private int k1len;
	private int k2len;
	private int type; // 0: KDF keystream xor, otherwise SM4-ECB
	/**
	 * Decryption key read by processDecrypt and processDecapsulate; sigprikey below is read only
	 * by processSignature.
	 */
	private SM9UserKeypair encprikey;
	private SM9UserKeypair sigprikey;
	/**
	 * 16 bytes become k1len, the SM4S key length, and 32 bytes become k2len, the MAC key length.
	 */
	private static int ENC_BLOCK_LENGTH = 16;
	private static int ENC_MAC_LENGTH = 32;

	/**
	 * Copies id so that later changes to the caller's array do not alter the identifier fed into
	 * key derivation.
	 */
	private void initEnc(byte[] id, int k1, int k2, int type)
	{
		this.id = new byte[id.length];
		System.arraycopy(id, 0, this.id, 0, id.length);
		k1len = k1;
		k2len = k2;
		this.type = type;
	}

	private void initDec(byte[] id, SM9UserKeypair key, int k1, int k2, int type)
	{
		this.id = new byte[id.length];
		System.arraycopy(id, 0, this.id, 0, id.length);
		encprikey = key;
		k1len = k1;
		k2len = k2;
		this.type = type;
	}

	/**
	 * Sets only id and the key; the KDF length for decapsulation is passed as a parameter instead.
	 */
	private void initDecap(byte[] id, SM9UserKeypair key)
	{
		this.id = new byte[id.length];
		System.arraycopy(id, 0, this.id, 0, id.length);
		encprikey = key;
	}

	private void initSign(SM9UserKeypair key)
	{
		sigprikey = key;
	}

	private void initVerify(byte[] id)
	{
		this.id = new byte[id.length];
		System.arraycopy(id, 0, this.id, 0, id.length);
	}

	/**
	 * Completes the data returned by processSponsorS1 with the responder's Rb, the sponsor's
	 * decryption key and identifier, and the session key length; Sb is optional, and when it stays
	 * unset processSponsorS2 skips the confirmation check.
	 */
	public void initAgreementSponsor(SM9SponsorData sponsordata, CurveElement Rb, SM9UserKeypair uDecPrikey, byte[] sponsorid, int klen, byte[] Sb)
	{
		sponsordata.setRb(Rb.duplicate());
		sponsordata.setuDecPrikey(uDecPrikey);
		sponsordata.setSponsorid(sponsorid);
		sponsordata.setKlen(klen);
		if (Sb != null) {
			sponsordata.setSb(Sb);
		}
	}

	/**
	 * Prepares the responder's state before processReSponsorS1: the sponsor's Ra, the responder's
	 * decryption key, both identifiers and klen, which is passed to the KDF unchanged.
	 */
	public void initAgreementReSponsorS1(SM9ReSponsorData responsordata, CurveElement Ra, SM9UserKeypair uDecPrikey, byte[] sponsorid, byte[] responsorid, int klen)
	{
		responsordata.setRa(Ra.duplicate());
		responsordata.setuDecPrikey(uDecPrikey);
		responsordata.setSponsorid(sponsorid);
		responsordata.setResponsorid(responsorid);
		responsordata.setKlen(klen);
	}

	/**
	 * Derives the recipient point qb = h1*g1 + ppube, where h1 hashes id followed by hid, then
	 * draws r in [1, N-1] by rejection sampling. It forms C1 = r*qb and w = e(ppube, g2)^r and
	 * takes key material from KDF(C1 || w || id).
	 */
	private SM9CipherSoft processEncrypt(byte[] block, SM9KeyGenerator kgc)
	{

		byte hid = 0x03;
		BigInteger N = kgc.getN();
		CurveElement g1 = kgc.getG1();
		CurveElement g2 = kgc.getG2();
		CurveElement ppube = kgc.getEncMPub();
		byte[] merge = new byte[id.length + 1];
		System.arraycopy(id, 0, merge, 0, id.length);
		merge[id.length] = hid;
		BigInteger h1 = SM9Prf.Hfun(merge, N, (byte) 0x01);
		CurveElement qb = g1.duplicate().mul(h1).add(ppube);

		SecureRandom srand = new SecureRandom();
		while (true) {
			BigInteger r = new BigInteger(N.bitLength(), srand);
			if (r.compareTo(N) < 0 && r.compareTo(BigInteger.ONE) >= 0) {
				CurveElement c1 = qb.duplicate().mul(r);
				byte[] c1b = c1.toBytes();
				Element g = kgc.pair(ppube, g2);
				Element w = g.pow(r);
				byte[] wb1 = SM9Prf.GTFiniteElementToByte(w);
				byte[] k1;
				byte[] k2;
				byte[] c2;
				if (type == 0x00) {
					// Type 0: the keystream must cover the whole message plus the MAC key; a
					// 20-byte block with k2len 32 asks for (20 + 32) * 8 = 416 bits, split into a
					// 20-byte k1 and a 32-byte k2.
					int klen = (block.length * 8 + k2len * 8);
					merge = SM9Prf.byteMerger(c1b, wb1);
					merge = SM9Prf.byteMerger(merge, id);
					byte[] k = SM9Prf.KDF(merge, klen);
					k1 = new byte[block.length];
					k2 = new byte[k2len];
					System.arraycopy(k, 0, k1, 0, block.length);
					System.arraycopy(k, block.length, k2, 0, k2len);
					c2 = SM9Prf.xor(block, k1);
				} else {

					// Other types: k1 is a fixed-length SM4S key, so the KDF yields (16 + 32) * 8
					// = 384 bits whatever the message length.
					int klen = (k1len * 8 + k2len * 8);
					merge = SM9Prf.byteMerger(c1b, wb1);
					merge = SM9Prf.byteMerger(merge, id);
					byte[] k = SM9Prf.KDF(merge, klen);

					k1 = new byte[k1len];
					k2 = new byte[k2len];
					System.arraycopy(k, 0, k1, 0, k1len);
					System.arraycopy(k, k1len, k2, 0, k2len);
					byte[] sm4key = k1.clone();
					SM4S sm4cipher = new SM4S(sm4key);
					c2 = sm4cipher.encryptDataECB(block);
				}

				// An all-zero k1 would make the type 0 XOR leave the message unchanged, so the
				// loop draws a fresh r instead.
				if (testZero(k1) == false) {
					// C3 is a MAC over the ciphertext under k2; the result stores C1 as its
					// separate x and y coordinates.
					byte[] c3 = SM9Prf.MAC(k2, c2);
					byte[] c1x = c1.getX().toBytes();
					byte[] c1y = c1.getY().toBytes();
					SM9CipherSoft cipher = new SM9CipherSoft(0, c1x, c1y, c3, c2.length, c2);
					return cipher;
				} else {
					continue;
				}
			}
		}

	}

	/**
	 * Reverses processEncrypt: it rebuilds C1 from its coordinates, checks that it lies on the
	 * curve and computes w = e(C1, d) with the private key. With the matching key this w equals
	 * the sender's, so the same KDF output follows. Any failure throws, and SM9DecryptSoft turns
	 * that into null.
	 */
	private byte[] processDecrypt(SM9CipherSoft cipher, SM9KeyGenerator kgc) throws Exception
	{

		// A leading zero byte keeps BigInteger from reading a coordinate whose first byte has its
		// top bit set (say 0x9A) as negative; exactly 32 bytes of each coordinate are copied.
		byte[] tmpx = new byte[cipher.getX().length + 1];
		byte[] tmpy = new byte[cipher.getX().length + 1];
		tmpx[0] = 0x00;
		tmpy[0] = 0x00;
		System.arraycopy(cipher.getX(), 0, tmpx, 1, 32);
		System.arraycopy(cipher.getY(), 0, tmpy, 1, 32);
		BigInteger x = new BigInteger(tmpx);
		BigInteger y = new BigInteger(tmpy);
		byte[] c2 = new byte[cipher.getCipherlength()];
		byte[] c3 = new byte[0x20];
		System.arraycopy(cipher.getCipher(), 0, c2, 0, cipher.getCipherlength());
		System.arraycopy(cipher.getH(), 0, c3, 0, 0x20);
		CurveElement c1p;
		// Every error while building or validating the point, including any thrown by set, is
		// reported as the same invalid-c1 exception.
		try {
			c1p = kgc.getCurve1().newElement();
			c1p.getX().set(x);
			c1p.getY().set(y);
			c1p.setInfFlag(0);
			if (c1p.isValid() == false) {
				throw new Exception("c1 is invalid");
			}
		} catch (Exception e) {
			throw new Exception("c1 is invalid");
		}
		Element w = kgc.pair(c1p, encprikey.getD());
		byte[] wb = SM9Prf.GTFiniteElementToByte(w);
		byte[] c1b = c1p.toBytes();

		byte k2[];
		byte m[];
		if (type == 0x00) {
			// Type 0 sizes k1 by the ciphertext length, which under XOR equals the plaintext
			// length.
			int klen = (c2.length * 8 + k2len * 8);
			byte[] merge = SM9Prf.byteMerger(c1b, wb);
			merge = SM9Prf.byteMerger(merge, id);
			byte[] k = SM9Prf.KDF(merge, klen);

			byte[] k1 = new byte[c2.length];
			k2 = new byte[k2len];
			System.arraycopy(k, 0, k1, 0, c2.length);
			System.arraycopy(k, c2.length, k2, 0, k2len);
			if (testZero(k1) == true) {
				throw new Exception("k1 is zero");
			}

			m = SM9Prf.xor(c2, k1);
		} else {

			int klen = (k1len * 8 + k2len * 8);
			byte[] merge = SM9Prf.byteMerger(c1b, wb);
			merge = SM9Prf.byteMerger(merge, id);
			byte[] k = SM9Prf.KDF(merge, klen);

			byte[] k1 = new byte[k1len];
			k2 = new byte[k2len];
			System.arraycopy(k, 0, k1, 0, k1len);
			System.arraycopy(k, k1len, k2, 0, k2len);
			byte[] sm4key = k1.clone();
			SM4S sm4cipher = new SM4S(sm4key);
			m = sm4cipher.decryptDataECB(c2);
		}
		// The MAC is checked over c2 after decryption, so m is computed first but returned only
		// when the MAC matches.
		byte[] u = SM9Prf.MAC(k2, c2);
		if (Arrays.equals(u, c3) == false) {
			throw new Exception("mac not right");
		}
		return m;
	}

	/**
	 * Computes g = e(p1, ppubs), draws r below N and hashes the message together with w = g^r into
	 * h. The signature point is s = l*ds with l = (r - h) mod N, and a new r is drawn when l is 0;
	 * for example, r = 7 and h = 7 give l = 0 and force a retry.
	 */
	private SM9SignatureSoft processSignature(byte[] mesg, SM9KeyGenerator kgc) throws Exception
	{

		if (sigprikey == null) {
			throw new Exception("not initial for sign");
		}
		CurveElement p1 = kgc.getG1();
		CurveElement ppubs = kgc.getSignMPub();
		Element g = kgc.pair(p1, ppubs);
		BigInteger N = kgc.getN();
		SecureRandom srand = new SecureRandom();
		while (true) {
			BigInteger r = new BigInteger(N.bitLength(), srand);
			if (r.compareTo(N) < 0) {
				Element w = g.duplicate().pow(r);

				byte[] wb = SM9Prf.GTFiniteElementToByte(w);
				byte[] merge = SM9Prf.byteMerger(mesg, wb);
				BigInteger h = SM9Prf.Hfun(merge, N, (byte) 0x02);
				BigInteger l = (r.subtract(h)).mod(N);
				if (l.equals(BigInteger.ZERO) == false) {
					CurveElement ds = sigprikey.getD();
					CurveElement s = ds.duplicate().mul(l);
					return new SM9SignatureSoft(s.getX().toBytes(), s.getY().toBytes(), h.toByteArray(), s);
				} else {
					continue;
				}
			}
		}
	}

	/**
	 * Recomputes h2 from the message and w = e(s, h1*p2 + ppubs) * g^h, where h1 hashes id
	 * followed by hid 0x01, and accepts only when h2 equals the signature's h. An h outside [1,
	 * N-1] or an invalid s gives false before any pairing is computed.
	 */
	private boolean processVerify(SM9SignatureSoft signature, byte[] mesg, SM9KeyGenerator kgc) throws Exception
	{
		if (id == null) {
			throw new Exception("not initial for verify");
		}
		BigInteger N = kgc.getN();
		CurveElement p1 = kgc.getG1();
		CurveElement p2 = kgc.getG2();
		CurveElement ppubs = kgc.getSignMPub();
		// Prepends a zero byte so that h reads as non-negative; 32 bytes of H are copied.
		byte[] tmph = new byte[signature.getH().length + 1];
		tmph[0] = 0x00;
		System.arraycopy(signature.getH(), 0, tmph, 1, 32);
		BigInteger hb = new BigInteger(tmph);
		if (hb.compareTo(BigInteger.ONE) < 0 || hb.compareTo(N) >= 0) {
			return false;
		}
		if (signature.s.isValid() == false) {
			return false;
		}
		Element g = kgc.pair(p1, ppubs);
		Element t = g.pow(hb);
		byte hid[] = new byte[1];
		hid[0] = 0x01;
		byte[] merge = SM9Prf.byteMerger(id, hid);
		BigInteger h1 = SM9Prf.Hfun(merge, N, (byte) 0x01);
		CurveElement p = p2.duplicate().mul(h1).add(ppubs);
		Element u = kgc.pair(signature.s, p);
		Element w = u.mul(t);
		byte[] wb2 = SM9Prf.GTFiniteElementToByte(w);
		byte[] merge2 = SM9Prf.byteMerger(mesg, wb2);
		BigInteger h2 = SM9Prf.Hfun(merge2, N, (byte) 0x02);

		return h2.equals(hb);
	}

	/**
	 * Takes the same point and pairing steps as processEncrypt, but the KDF output itself is the
	 * key; klen arrives in bits. The returned EncapsulatedKey pairs the key with C so the holder
	 * of the decryption key can derive it again. Uses the id parameter rather than the field, so
	 * no init call is needed.
	 */
	private EncapsulatedKey processEncapsulate(byte[] id, long klen, SM9KeyGenerator kgc)
	{

		byte hid = 0x03;
		BigInteger N = kgc.getN();
		CurveElement g1 = kgc.getG1();
		CurveElement g2 = kgc.getG2();
		CurveElement ppube = kgc.getEncMPub();
		byte[] merge = new byte[id.length + 1];
		System.arraycopy(id, 0, merge, 0, id.length);
		merge[id.length] = hid;
		BigInteger h1 = SM9Prf.Hfun(merge, N, (byte) 0x01);
		CurveElement qb = g1.duplicate().mul(h1).add(ppube);
		SecureRandom srand = new SecureRandom();
		while (true) {
			BigInteger r = new BigInteger(N.bitLength(), srand);

			if (r.compareTo(N) < 0 && r.compareTo(BigInteger.ONE) >= 0) {
				CurveElement c = qb.mul(r);
				byte[] cb = c.toBytes();
				Element g = kgc.pair(ppube, g2);
				Element w = g.pow(r);
				byte[] wb = SM9Prf.GTFiniteElementToByte(w);
				merge = SM9Prf.byteMerger(cb, wb);
				merge = SM9Prf.byteMerger(merge, id);
				byte k[] = SM9Prf.KDF(merge, klen);
				if (testZero(k) == false) {
					return new EncapsulatedKey(k,c);
				} else {
					continue;
				}
			}
		}
	}

	/**
	 * Validates C, computes w = e(C, d) and derives KDF(C || w || id) again using the id set by
	 * initDecap; an invalid C or an all-zero key throws, and SM9DecapsulateSoft turns that into
	 * null.
	 */
	private byte[] processDecapsulate(EncapsulatedKey encapkey, long klen, SM9KeyGenerator kgc) throws Exception
	{
		CurveElement c = encapkey.getC();
		if(c.isValid()==false)
		{
			throw new Exception("invalid content");
		}
			Element w = kgc.pair(c,encprikey.getD());
			byte wb[] = SM9Prf.GTFiniteElementToByte(w);
			byte cb[] = c.toBytes();
			byte[] merge = SM9Prf.byteMerger(cb, wb);
			merge = SM9Prf.byteMerger(merge, id);
			byte k[] = SM9Prf.KDF(merge, klen);
			if (testZero(k)) {
				throw new  Exception("k is zero");
			}

			return  k;
	}
	
	/**
	 * First sponsor step: builds the responder's point qb from reSponsorid and hid, draws r in [1,
	 * N-1], and returns Ra = r*qb together with r and the responder id. The caller must keep the
	 * returned object, because processSponsorS2 needs r, and must complete it with
	 * initAgreementSponsor before that step.
	 */
	public SM9SponsorData processSponsorS1(byte[] reSponsorid, SM9KeyGenerator kgc)
	{
		byte hid = 0x03;

		BigInteger N = kgc.getN();
		SM9SponsorData sponsorData = new SM9SponsorData();
		CurveElement g1 = kgc.getG1();
		CurveElement ppube = kgc.getEncMPub();
		byte[] merge = new byte[reSponsorid.length + 1];
		System.arraycopy(reSponsorid, 0, merge, 0, reSponsorid.length);
		merge[reSponsorid.length] = hid;
		BigInteger h1 = SM9Prf.Hfun(merge, N, (byte) 0x01);
		CurveElement qb = g1.duplicate().mul(h1).add(ppube);

		SecureRandom srand = new SecureRandom();
		while (true) {
			BigInteger tmpr = new BigInteger(N.bitLength(), srand);
			if (tmpr.compareTo(N) < 0 && tmpr.compareTo(BigInteger.ONE) >= 0) {
				sponsorData.setR(tmpr);
				CurveElement Ra = qb.duplicate().mul(tmpr);
				sponsorData.setRa(Ra.duplicate());
				sponsorData.setResponsorid(reSponsorid);
				break;
			}
		}
		return sponsorData;
	}

	
	/**
	 * Responder step: checks Ra, draws rb, forms Rb = rb*qa from the sponsor's identifier, and
	 * computes g1 = e(Ra, d), g2 = e(ppube, G2)^rb and g3 = g1^rb. The session key is KDF(IDA ||
	 * IDB || Ra || Rb || g1 || g2 || g3) with klen taken from responsordata. Rb is stored back so
	 * it can be sent to the sponsor.
	 */
	public byte[] processReSponsorS1(SM9KeyGenerator kgc, byte[] Sb, SM9ReSponsorData responsordata) throws Exception
	{
		byte hid = 0x03;

		BigInteger N = kgc.getN();
		CurveElement G1 = kgc.getG1();
		CurveElement G2 = kgc.getG2();
		CurveElement ppube = kgc.getEncMPub();
		byte[] ida = responsordata.getSponsorid();
		byte[] merge = new byte[ida.length + 1];
		System.arraycopy(ida, 0, merge, 0, ida.length);
		merge[ida.length] = hid;
		BigInteger h1 = SM9Prf.Hfun(merge, N, (byte) 0x01);
		CurveElement qa = G1.duplicate().mul(h1).add(ppube);
		BigInteger rb;
		SecureRandom srand = new SecureRandom();
		while (true) {
			rb = new BigInteger(N.bitLength(), srand);
			if (rb.compareTo(N) < 0 && rb.compareTo(BigInteger.ONE) >= 0) {
				break;
			}
		}
		CurveElement Rb = qa.duplicate().mul(rb);

		try {
			CurveElement tmp = kgc.getCurve1().newElement();
			tmp.getX().set(responsordata.getRa().getX().toBigInteger());
			tmp.getY().set(responsordata.getRa().getY().toBigInteger());
			tmp.setInfFlag(0);
			if (tmp.isValid() == false) {
				throw new Exception("Ra is invalid");
			}
		} catch (Exception e) {
			throw new Exception("Ra is invalid");

		}

		Element g1 = kgc.pair(responsordata.getRa(), responsordata.getuDecPrikey().getD());
		Element g2 = kgc.pair(ppube, G2).pow(rb);
		Element g3 = g1.duplicate().pow(rb);
		byte[] g1b = SM9Prf.GTFiniteElementToByte(g1);
		byte[] g2b = SM9Prf.GTFiniteElementToByte(g2);
		byte[] g3b = SM9Prf.GTFiniteElementToByte(g3);
		byte[] Rab = responsordata.getRa().toBytes();
		byte[] Rbb = Rb.toBytes();
		merge = SM9Prf.byteMerger(responsordata.getSponsorid(), responsordata.getResponsorid());
		merge = SM9Prf.byteMerger(merge, Rab);
		merge = SM9Prf.byteMerger(merge, Rbb);
		merge = SM9Prf.byteMerger(merge, g1b);
		merge = SM9Prf.byteMerger(merge, g2b);
		merge = SM9Prf.byteMerger(merge, g3b);
		byte[] SKb = SM9Prf.KDF(merge, responsordata.getKlen());

		// Optional confirmation: Sb = SM3(0x82 || g1 || SM3(g2 || g3 || IDA || IDB || Ra || Rb)),
		// written into the first 32 bytes of the caller's Sb. The inner hash and g1 are saved so
		// processReSponsorS2 can check Sa without another pairing.
		if (Sb != null) {
			if (Sb.length < 32) {
				throw new Exception("output hash length not enough");
			}
			byte[] tmpdata = SM9Prf.byteMerger(g2b, g3b);

			tmpdata = SM9Prf.byteMerger(tmpdata, responsordata.getSponsorid());
			tmpdata = SM9Prf.byteMerger(tmpdata, responsordata.getResponsorid());
			byte[] rarb = SM9Prf.byteMerger(Rab, Rbb);
			byte[] hashdata = SM9Prf.byteMerger(tmpdata, rarb);
			SoftSM3Digest sm3dg = new SoftSM3Digest();
			byte[] hash = new byte[32];
			tmpdata = new byte[g1b.length + 1];
			tmpdata[0] = (byte) 0x82;
			System.arraycopy(g1b, 0, tmpdata, 1, g1b.length);
			sm3dg.reset();
			sm3dg.update(hashdata, 0, hashdata.length);
			sm3dg.doFinal(hash, 0);
			responsordata.setProcesshash(hash);
			responsordata.setG1(g1b);
			byte[] finalhashdata = SM9Prf.byteMerger(tmpdata, hash);
			sm3dg.reset();
			sm3dg.update(finalhashdata, 0, finalhashdata.length);
			sm3dg.doFinal(Sb, 0);
		}
		responsordata.setRb(Rb.duplicate());
		return SKb;
		
	}

	/**
	 * Sponsor's second step: checks Rb, then computes g1 = e(ppube, G2)^r, g2 = e(Rb, d) and g3 =
	 * g2^r. With matching keys these equal the responder's g1, g2 and g3, so both sides feed the
	 * same bytes to the KDF in the same order.
	 */
	public byte[] processSponsorS2(SM9KeyGenerator kgc, byte[] Sa,SM9SponsorData sponsordata) throws Exception
	{

		CurveElement G2 = kgc.getG2();
		CurveElement ppube = kgc.getEncMPub();
		try {
			CurveElement tmp = kgc.getCurve1().newElement();
			tmp.getX().set(sponsordata.getRb().getX().toBigInteger());
			tmp.getY().set(sponsordata.getRb().getY().toBigInteger());
			tmp.setInfFlag(0);
			if (tmp.isValid() == false) {
				throw new Exception("Rb is invalid");
			}
		} catch (Exception e) {
			throw new Exception("Rb is invalid");
		}
		Element g1 = kgc.pair(ppube, G2).pow(sponsordata.getR());
		Element g2 = kgc.pair(sponsordata.getRb(), sponsordata.getuDecPrikey().getD());

		Element g3 = g2.duplicate().pow(sponsordata.getR());
		byte[] g1b = SM9Prf.GTFiniteElementToByte(g1);
		byte[] g2b = SM9Prf.GTFiniteElementToByte(g2);
		byte[] g3b = SM9Prf.GTFiniteElementToByte(g3);
		byte[] Rab = sponsordata.getRa().toBytes();
		byte[] Rbb = sponsordata.getRb().toBytes();
		// When Sb was supplied, the sponsor recomputes it with the 0x82 prefix and throws before
		// deriving any key if the two differ.
		if (sponsordata.getSb() != null) {
			if (sponsordata.getSb().length < 32) {
				throw new Exception("input hash length not enough");
			}
			byte[] S1 = new byte[32];
			byte[] tmpdata = SM9Prf.byteMerger(g2b, g3b);

			tmpdata = SM9Prf.byteMerger(tmpdata, sponsordata.getSponsorid());
			tmpdata = SM9Prf.byteMerger(tmpdata, sponsordata.getResponsorid());
			byte[] rarb = SM9Prf.byteMerger(Rab, Rbb);
			byte[] hashdata = SM9Prf.byteMerger(tmpdata, rarb);
			SoftSM3Digest sm3dg = new SoftSM3Digest();
			byte[] hash = new byte[32];
			tmpdata = new byte[g1b.length + 1];
			tmpdata[0] = (byte) 0x82;
			System.arraycopy(g1b, 0, tmpdata, 1, g1b.length);
			sm3dg.reset();
			sm3dg.update(hashdata, 0, hashdata.length);
			sm3dg.doFinal(hash, 0);
			byte[] finalhashdata = SM9Prf.byteMerger(tmpdata, hash);
			sm3dg.reset();
			sm3dg.update(finalhashdata, 0, finalhashdata.length);
			sm3dg.doFinal(S1, 0);
			if (Arrays.equals(S1, sponsordata.getSb()) == false) {
				throw new Exception("Hash not equal");
			}
		}
		byte[] merge = SM9Prf.byteMerger(sponsordata.getSponsorid(), sponsordata.getResponsorid());
		merge = SM9Prf.byteMerger(merge, Rab);
		merge = SM9Prf.byteMerger(merge, Rbb);
		merge = SM9Prf.byteMerger(merge, g1b);
		merge = SM9Prf.byteMerger(merge, g2b);
		merge = SM9Prf.byteMerger(merge, g3b);
		byte[] SKa = SM9Prf.KDF(merge, sponsordata.getKlen());

		// Sa hashes the same inner digest but with the prefix 0x83, so its input differs from
		// Sb's; the responder checks it in processReSponsorS2.
		if (Sa != null) {
			if (Sa.length < 32) {
				throw new Exception("output hash length not enough");
			}
			byte[] tmpdata = SM9Prf.byteMerger(g2b, g3b);
			tmpdata = SM9Prf.byteMerger(tmpdata, sponsordata.getSponsorid());
			tmpdata = SM9Prf.byteMerger(tmpdata, sponsordata.getResponsorid());
			byte[] rarb = SM9Prf.byteMerger(Rab, Rbb);
			byte[] hashdata = SM9Prf.byteMerger(tmpdata, rarb);
			SoftSM3Digest sm3dg = new SoftSM3Digest();
			byte[] hash = new byte[32];
			tmpdata = new byte[g1b.length + 1];
			tmpdata[0] = (byte) 0x83;
			System.arraycopy(g1b, 0, tmpdata, 1, g1b.length);
			sm3dg.reset();
			sm3dg.update(hashdata, 0, hashdata.length);
			sm3dg.doFinal(hash, 0);
			byte[] finalhashdata = SM9Prf.byteMerger(tmpdata, hash);
			sm3dg.reset();
			sm3dg.update(finalhashdata, 0, finalhashdata.length);
			sm3dg.doFinal(Sa, 0);
		}
		return SKa;
	}

	/**
	 * Final responder step: computes SM3(0x83 || g1 || stored inner hash) and compares the result
	 * with the Sa held in responsordata. g1 and the hash are stored only when processReSponsorS1
	 * ran with a non-null Sb.
	 */
	public boolean processReSponsorS2(SM9ReSponsorData responsordata)
	{
		SoftSM3Digest sm3dg = new SoftSM3Digest();
		byte[] S2 = new byte[32];
		byte[] tmpdata = new byte[responsordata.getG1().length + 1];
		tmpdata[0] = (byte) 0x83;
		System.arraycopy(responsordata.getG1(), 0, tmpdata, 1, responsordata.getG1().length);
		byte[] finalhashdata = SM9Prf.byteMerger(tmpdata, responsordata.getProcesshash());
		sm3dg.reset();
		sm3dg.update(finalhashdata, 0, finalhashdata.length);
		sm3dg.doFinal(S2, 0);
		return Arrays.equals(S2, responsordata.getSa());
	}

	/**
	 * With type 0 the data is masked with KDF output; any other value encrypts it with SM4S under
	 * a 16-byte key.
	 */
	public SM9CipherSoft SM9EncryptSoft(byte[] id, int type, byte[] indata, SM9KeyGenerator kgc)
	{
		initEnc(id, ENC_BLOCK_LENGTH, ENC_MAC_LENGTH, type);
		return processEncrypt(indata, kgc);
	}

	/**
	 * Prints the stack trace and returns null on an invalid C1, an all-zero k1 or a MAC mismatch.
	 */
	public byte[] SM9DecryptSoft(byte[] id, SM9UserKeypair uDecPrikey, int type, SM9CipherSoft cipher, SM9KeyGenerator kgc)
	{
		initDec(id, uDecPrikey, ENC_BLOCK_LENGTH, ENC_MAC_LENGTH, type);
		try {
			return processDecrypt(cipher, kgc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public SM9SignatureSoft SM9SignSoft(SM9UserKeypair uSigkey, byte[] mesg, SM9KeyGenerator kgc)
	{

		initSign(uSigkey);
		try {
			return processSignature(mesg, kgc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean SM9VerifySoft(byte[] id, SM9SignatureSoft signature, byte[] mesg, SM9KeyGenerator kgc)
	{

		initVerify(id);
		try {
			return processVerify(signature, mesg, kgc);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * klen is given in bytes and converted to bits for the KDF, so 32 bytes becomes 256 bits.
	 */
	public EncapsulatedKey SM9EncapsulateSoft(byte[] id, long klen, SM9KeyGenerator kgc)
	{
		return processEncapsulate(id, klen * 8, kgc);
	}

	public byte[] SM9DecapsulateSoft(byte[] id, SM9UserKeypair uDecPrikey, EncapsulatedKey encapkey, long klen, SM9KeyGenerator kgc)
	{
		initDecap(id, uDecPrikey);
		try {
			return processDecapsulate(encapkey, klen * 8, kgc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true when every byte is 0; an empty array also returns true, because the loop never
	 * runs.
	 */
	private boolean testZero(byte[] in)
	{
		for (byte b : in) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

}

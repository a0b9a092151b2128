/*
 * Mutable holder for the values one party keeps between steps of an exchange: two curve points, a
 * user key pair, both party ids, a length and three byte arrays filled in later. Byte-array
 * setters copy their input, while the point and key-pair setters store references. Getters return
 * the stored arrays directly, so callers can change them in place.
 */
package com.sydeno;

import com.sydeno.field.curve.CurveElement;

public class SM9ReSponsorData {
	private CurveElement Ra;
	private CurveElement Rb;
	private SM9UserKeypair uDecPrikey;
	private byte[] sponsorid;
	private byte[] responsorid;
	private int klen;
	/**
	 * Sa, processhash and g1 stay null until their setters run, so readers must allow for null.
	 */
	private byte[] Sa = null;
	private byte[] processhash = null;
	private byte[] g1 = null;

	public CurveElement getRa() {
		return Ra;
	}

	public void setRa(CurveElement ra) {
		Ra = ra;
	}

	public CurveElement getRb() {
		return Rb;
	}

	public void setRb(CurveElement rb) {
		Rb = rb;
	}

	public SM9UserKeypair getuDecPrikey() {
		return uDecPrikey;
	}

	public void setuDecPrikey(SM9UserKeypair uDecPrikey) {
		this.uDecPrikey = uDecPrikey;
	}

	public byte[] getSponsorid() {
		return sponsorid;
	}

	/**
	 * Copies the whole id, so later changes to the caller's array do not alter the stored state.
	 */
	public void setSponsorid(byte[] sponsorid) {
		this.sponsorid = new byte[sponsorid.length];
		System.arraycopy(sponsorid, 0, this.sponsorid, 0, sponsorid.length);
	}

	public byte[] getResponsorid() {
		return responsorid;
	}

	public void setResponsorid(byte[] responsorid) {
		this.responsorid = new byte[responsorid.length];
		System.arraycopy(responsorid, 0, this.responsorid, 0, responsorid.length);
	}

	public int getKlen() {
		return klen;
	}

	public void setKlen(int klen) {
		this.klen = klen;
	}

	public byte[] getSa() {
		return Sa;
	}

	/**
	 * Copies exactly 32 bytes: shorter input throws and longer input is cut to its first 32.
	 * setProcesshash behaves the same way.
	 */
	public void setSa(byte[] sa) {
		this.Sa = new byte[32];
		System.arraycopy(sa, 0, this.Sa, 0, 32);
	}

	public byte[] getProcesshash() {
		return processhash;
	}

	public void setProcesshash(byte[] processhash) {
		this.processhash = new byte[32];
		System.arraycopy(processhash, 0, this.processhash, 0, 32);
	}

	public byte[] getG1() {
		return g1;
	}

	/**
	 * Unlike Sa and processhash, g1 keeps the full length of its input.
	 */
	public void setG1(byte[] g1) {
		this.g1 = new byte[g1.length];
		System.arraycopy(g1, 0, this.g1, 0, g1.length);
	}
	
	

}

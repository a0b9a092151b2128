/*
 * Mutable holder for one party's exchange state: a length, a BigInteger r, two curve points, both
 * party ids, a user key pair, and a 32-byte Sb filled in later. Id setters copy the whole array,
 * setSb copies exactly 32 bytes, and the other setters store references.
 */
package com.sydeno;

import com.sydeno.field.curve.CurveElement;

import java.math.BigInteger;

public class SM9SponsorData {
	private int klen;
	private BigInteger r;
	private CurveElement Ra;
	private CurveElement Rb;
	
	private byte[] sponsorid;
	private byte[] responsorid;
	
	private SM9UserKeypair uDecPrikey;
	
	/**
	 * Stays null until setSb runs.
	 */
	private byte[] Sb = null;

	public int getKlen() {
		return klen;
	}

	public void setKlen(int klen) {
		this.klen = klen;
	}

	public BigInteger getR() {
		return r;
	}

	public void setR(BigInteger r) {
		this.r = r;
	}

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

	public byte[] getSponsorid() {
		return sponsorid;
	}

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

	public SM9UserKeypair getuDecPrikey() {
		return uDecPrikey;
	}

	public void setuDecPrikey(SM9UserKeypair uDecPrikey) {
		this.uDecPrikey = uDecPrikey;
	}

	public byte[] getSb() {
		return Sb;
	}

	/**
	 * Input shorter than 32 bytes throws; longer input is cut to its first 32 bytes.
	 */
	public void setSb(byte[] sb) {
		this.Sb = new byte[32];
		System.arraycopy(sb, 0, this.Sb, 0, 32);
	}
	

}

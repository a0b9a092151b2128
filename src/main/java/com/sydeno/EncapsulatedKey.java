/*
 * Pairs an encapsulated key k with a curve point c and converts them to and from a 96-byte block.
 * The block holds the key in bytes 0-31, the point's x at 32 and its y at 64. setFromBytesFM needs
 * the key generator to build the point on its curve1.
 */
package com.sydeno;

import com.sydeno.field.curve.CurveElement;

public class EncapsulatedKey {
	private byte[] k;
	private CurveElement c;
	
	public EncapsulatedKey(){}
	
	/**
	 * Stores the given array itself, unlike setK, which copies it.
	 */
	public EncapsulatedKey(byte[] k, CurveElement c) {
		this.k = k;
		this.c = c;
	}
	public byte[] getK() {
		return k;
	}
	public CurveElement getC() {
		return c;
	}
	public void setK(byte[] k) {
		this.k = new byte[k.length];
		System.arraycopy(k, 0, this.k, 0, k.length);
	}
	public void setC(CurveElement c) {
		this.c = c;
	}
	
	/**
	 * Takes k as the first keylen bytes and the point from the 64 bytes at offset 32, so
	 * keypackage must hold at least 96 bytes.
	 */
	public void setFromBytesFM(int keylen, byte[] keypackage, SM9KeyGenerator kgc)
	{
		this.k = new byte[keylen];
		System.arraycopy(keypackage, 0,this.k, 0,keylen);
		byte[] xy = new byte[64];
		System.arraycopy(keypackage, 32, xy, 0, 64);
		this.c = kgc.getCurve1().newElement();
		this.c.setFromBytes(xy);
	}
	
	public byte[] toBytes()
	{
		byte[] tmp = new byte[96];
		// A key longer than 32 bytes is not written and leaves bytes 0-31 zero; a shorter key is
		// left-aligned and zero-padded.
		if (this.k.length <= 32)
			System.arraycopy(this.k, 0, tmp, 0, this.k.length);
		System.arraycopy(this.c.getX().toBytes(), 0, tmp, 32, 32);
		System.arraycopy(this.c.getY().toBytes(), 0, tmp, 64, 32);
		return tmp;
	}

}

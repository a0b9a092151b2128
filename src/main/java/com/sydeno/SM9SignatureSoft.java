/*
 * Holds a signature as a 32-byte h plus the x and y of a curve1 point s, serialised as h||x||y in
 * 96 bytes. setFromBytes parses that block and rebuilds s from its last 64 bytes using the key
 * generator's curve1, while the constructor takes s ready-made.
 */
package com.sydeno;

import com.sydeno.field.curve.CurveElement;

public class SM9SignatureSoft {
	
	CurveElement s;
	byte[] x;
	byte[] y;
	byte[] h;

	public SM9SignatureSoft() {}

	public SM9SignatureSoft(byte[] x,byte[] y, byte[] h, CurveElement s) {
		this.x = new byte[32];
		// Input longer than 32 bytes skips its first byte, so a 33-byte value loses its leading
		// byte; x or y under 32 bytes throws, while a shorter h (BigInteger.toByteArray of a small
		// value) is right-aligned.
		if(x.length>32)
		{
			System.arraycopy(x, 1, this.x, 0, 32);
		}else{
			System.arraycopy(x, 0, this.x, 0, 32);
		}
		
		this.y = new byte[32];
		if(y.length>32)
		{
			System.arraycopy(y, 1, this.y, 0, 32);
		}else{
			System.arraycopy(y, 0, this.y, 0, 32);
		}
		this.h = new byte[32];
		if(h.length>32)
		{
			System.arraycopy(h, 1, this.h, 0, 32);
		}else{
			System.arraycopy(h, 0, this.h, 32 - h.length, h.length);
		}
		this.s = s;
	}

	public byte[] getX() {
		return x;
	}

	/**
	 * Changes only the byte copy: s keeps its old point, while getX and toBytes see the new value.
	 * setY and setH behave alike.
	 */
	public void setX(byte[] x) {
		this.x = new byte[32];
		System.arraycopy(x, 0, this.x, 0, 32);
	}
	
	public byte[] getY() {
		return y;
	}

	public void setY(byte[] y) {
		this.y = new byte[32];
		System.arraycopy(y, 0, this.y, 0, 32);
	}
	
	public byte[] getH() {
		return h;
	}

	public void setH(byte[] h) {
		this.h = new byte[32];
		System.arraycopy(h, 0, this.h, 0, 32);
	}


	/**
	 * Built only from the stored h, x and y arrays and never reads s, so any setter change shows
	 * up here.
	 */
	public byte[] toBytes()
	{
		byte[] tmpdata = new byte[96];
		System.arraycopy(this.h, 0, tmpdata, 0, 32);
		System.arraycopy(this.x, 0, tmpdata, 32, 32);
		System.arraycopy(this.y, 0, tmpdata, 64, 32);
		return tmpdata;
	}
	
	/**
	 * data must hold at least 96 bytes; x and y are kept both as arrays and as the parsed point s.
	 */
	public void setFromBytes(byte[] data, SM9KeyGenerator kgc)
	{
		this.h = new byte[32];
		System.arraycopy(data, 0, this.h, 0, 32);
		this.x = new byte[32];
		System.arraycopy(data, 32, this.x, 0, 32);
		this.y = new byte[32];
		System.arraycopy(data, 64, this.y, 0, 32);
		byte[] xydata = new byte[64];
		System.arraycopy(data, 32, xydata, 0, 64);
		this.s = kgc.getCurve1().newElement();
		this.s.setFromBytes(xydata);
	}

}

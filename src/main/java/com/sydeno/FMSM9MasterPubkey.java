/*
 * Keeps a master public point together with its coordinates split into 32-byte pieces, in one of
 * two shapes chosen by type. Type 1 is a curve1 point with xa and ya; type 0 is a curve2 point
 * whose 64-byte coordinates are split into xa, xb, ya and yb. Constructors and setters parse or
 * take the point and fill the pieces, and getFMMasterPubkey joins the pieces into the external
 * byte form. type stays -1 until one of them succeeds, and isInit and getFMMasterPubkey both check
 * it.
 */
package com.sydeno;

import com.sydeno.field.curve.CurveElement;

public class FMSM9MasterPubkey {
	
	public CurveElement ppub;
	/**
	 * -1 means uninitialised, 1 is the curve1 shape that isEncPubkey reports, and 0 is the curve2
	 * shape.
	 */
	public int type=-1;
	public byte[] xa;
	public byte[] ya;
	public byte[] xb;
	public byte[] yb;
	
	public FMSM9MasterPubkey(){}
	
	/**
	 * Any type other than 0 or 1 still stores ppub but leaves every piece null and type at -1.
	 */
	public FMSM9MasterPubkey(CurveElement pub, int type) {
		this.ppub = pub;
		if(type==1)
		{
			this.xa = new byte[32];
			this.ya = new byte[32];
			System.arraycopy(ppub.getX().toBytes(), 0, this.xa, 0, 32);
			System.arraycopy(ppub.getY().toBytes(), 0, this.ya, 0, 32);
			this.type = type;
		}else if(type==0)
		{
			byte[] x = ppub.getX().toBytes();
			byte[] y = ppub.getY().toBytes();
			this.xa = new byte[32];
			this.xb = new byte[32];
			this.ya = new byte[32];
			this.yb = new byte[32];
			// The element's x encoding puts xb in its first 32 bytes and xa in its last, so the
			// external order swaps them: x = B||A gives xa = A and xb = B.
			System.arraycopy(x, 32, this.xa, 0, 32);
			System.arraycopy(x, 0, this.xb, 0, 32);
			System.arraycopy(y, 32, this.ya, 0, 32);
			System.arraycopy(y, 0, this.yb, 0, 32);
			this.type = type;
		}else{
			this.type = -1;
		}
	}
	
	public boolean isInit()
	{
		if(this.type==1 || this.type==0)
			return true;
		return false;
	}
	
	public boolean isEncPubkey()
	{
		if(this.type==1)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns xa||ya (64 bytes) for type 1, xa||xb||ya||yb (128 bytes) for type 0, and null when
	 * uninitialised.
	 */
	public byte[] getFMMasterPubkey()
	{
		if(this.type==1)
		{
			byte[] xydata = new byte[64];
			System.arraycopy(this.xa, 0, xydata, 0, 32);
			System.arraycopy(this.ya, 0, xydata, 32, 32);
			return xydata;
		}else if(this.type==0)
		{
			byte[] xydata = new byte[128];
			System.arraycopy(this.xa, 0, xydata, 0, 32);
			System.arraycopy(this.xb, 0, xydata, 32, 32);
			System.arraycopy(this.ya, 0, xydata, 64, 32);
			System.arraycopy(this.yb, 0, xydata, 96, 32);
			return xydata;
		}else{
			return null;
		}
	}
	
	/**
	 * Builds a curve1 point from the first 32 bytes of x and of y, then refreshes xa and ya from
	 * the parsed point rather than from the input.
	 */
	public void setEncMastPubkey(byte[] x, byte[] y, SM9KeyGenerator kgc)
	{
		this.xa = new byte[32];
		this.ya = new byte[32];
		byte[] tmp = new byte[64];
		System.arraycopy(x, 0, tmp, 0, 32);
		System.arraycopy(y, 0, tmp, 32, 32);
		this.ppub = kgc.getCurve1().newElement();
		this.ppub.setFromBytes(tmp, 0);
		System.arraycopy(this.ppub.getX().toBytes(), 0, this.xa, 0, 32);
		System.arraycopy(this.ppub.getY().toBytes(), 0, this.ya, 0, 32);
		this.type = 1;
	}
	
	/**
	 * Same as the two-array form, with xydata holding x then y in its first 64 bytes.
	 */
	public void setEncMastPubkey(byte[] xydata, SM9KeyGenerator kgc)
	{
		this.xa = new byte[32];
		this.ya = new byte[32];
		byte[] tmp = new byte[64];
		System.arraycopy(xydata, 0, tmp, 0, 64);
		this.ppub = kgc.getCurve1().newElement();
		this.ppub.setFromBytes(tmp, 0);
		System.arraycopy(this.ppub.getX().toBytes(), 0, this.xa, 0, 32);
		System.arraycopy(this.ppub.getY().toBytes(), 0, this.ya, 0, 32);
		this.type = 1;
	}
	
	/**
	 * Reassembles the element encoding xb||xa||yb||ya before parsing on curve2, which inverts the
	 * split in the constructor. The pieces are then copied from the inputs, not read back from the
	 * point.
	 */
	public void setSigMastPubkey(byte[] xa,byte[] xb, byte[] ya, byte[] yb, SM9KeyGenerator kgc)
	{
		this.xa = new byte[32];
		this.xb = new byte[32];
		this.ya = new byte[32];
		this.yb = new byte[32];
		
		byte[] tmp = new byte[128];
		System.arraycopy(xa, 0, tmp, 32, 32);
		System.arraycopy(xb, 0, tmp, 0, 32);
		System.arraycopy(ya, 0, tmp, 96, 32);
		System.arraycopy(yb, 0, tmp, 64, 32);
		this.ppub = kgc.getCurve2().newElement();
		this.ppub.setFromBytes(tmp, 0);
		System.arraycopy(xa, 0, this.xa, 0, 32);
		System.arraycopy(xb, 0, this.xb, 0, 32);
		System.arraycopy(ya, 0, this.ya, 0, 32);
		System.arraycopy(yb, 0, this.yb, 0, 32);
		this.type = 0;
	}
	
	/**
	 * xydata is xa||xb||ya||yb, as produced by getFMMasterPubkey; each 32-byte pair is swapped to
	 * rebuild the element encoding.
	 */
	public void setSigMastPubkey(byte[] xydata, SM9KeyGenerator kgc)
	{
		this.xa = new byte[32];
		this.xb = new byte[32];
		this.ya = new byte[32];
		this.yb = new byte[32];
		
		byte[] tmp = new byte[128];
		System.arraycopy(xydata, 32, tmp, 0, 32);
		System.arraycopy(xydata, 0, tmp, 32, 32);
		System.arraycopy(xydata, 96, tmp, 64, 32);
		System.arraycopy(xydata, 64, tmp, 96, 32);
		this.ppub = kgc.getCurve2().newElement();
		this.ppub.setFromBytes(tmp, 0);
		System.arraycopy(xydata, 0, this.xa, 0, 32);
		System.arraycopy(xydata, 32, this.xb, 0, 32);
		System.arraycopy(xydata, 64, this.ya, 0, 32);
		System.arraycopy(xydata, 96, this.yb, 0, 32);
		this.type = 0;
	}

}

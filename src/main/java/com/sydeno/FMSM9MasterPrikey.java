/*
 * Wraps a master private scalar: setS reads unsigned big-endian bytes, while getS returns
 * two's-complement bytes.
 */
package com.sydeno;

import java.math.BigInteger;

public class FMSM9MasterPrikey {
	
	private BigInteger s;
	
	private int bits=256;
	
	public FMSM9MasterPrikey(BigInteger s)
	{
		this.s = s;
	}
	
	public byte[] getS() {
		return this.s.toByteArray();
	}

	public void setS(byte[] s) {
		this.s = new BigInteger(1, s);
	}
	

}

/*
 * Mutable SM4 state: mode (default 1), padding flag (default true), and 32 round-key slots.
 */
package com.cydalix;

public class SM4Context {
	public int mode;
	public long[] sk;
	public boolean isPadding;
	
	public SM4Context()
	{
		this.mode = 1;
		this.isPadding = true;
		this.sk = new long[32];
	}

}

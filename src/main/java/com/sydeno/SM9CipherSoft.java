/*
 * Holds one ciphertext as a type code, 32-byte x, y and h values, and a cipher body. toBytesFM and
 * setFromBytes convert between these fields and one flat byte array. The constructor and setters
 * copy their inputs, while the getters return the stored arrays. Both integer fields go through
 * SM9Prf's int conversions, so the two methods must stay in step.
 */
package com.sydeno;

import com.sydeno.util.SM9Prf;

public class SM9CipherSoft {
	private int enType;
	private byte[] x;
	private byte[] y;
	private byte[] h;
	private int cipherlength;
	private byte[] cipher;
	
	public SM9CipherSoft(){}
	
	/**
	 * Inputs must hold at least 32 bytes each for x, y and h, and cipherlength bytes of cipher, or
	 * arraycopy throws.
	 */
	public SM9CipherSoft(int enType, byte[] x,byte[] y, byte[] h, int cipherlength, byte[] cipher)
	{
		this.enType = enType;
		this.x = new byte[32];
		this.y = new byte[32];
		this.h = new byte[32];
		System.arraycopy(x, 0, this.x, 0, 32);
		System.arraycopy(y, 0, this.y, 0, 32);
		System.arraycopy(h, 0, this.h, 0, 32);
	
		this.cipherlength = cipherlength;
		this.cipher = new byte[cipherlength];
		System.arraycopy(cipher, 0, this.cipher, 0, cipherlength);
	}

	public int getEnType() {
		return enType;
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getH() {
		return h;
	}

	public int getCipherlength() {
		return cipherlength;
	}

	public byte[] getCipher() {
		return cipher;
	}

	public void setEnType(int enType) {
		this.enType = enType;
	}

	/**
	 * Copies len bytes left-aligned into a fresh 32-byte array and zero-fills the rest; a len over
	 * 32 throws. setY and setH work the same way.
	 */
	public void setX(byte[] x,int len) {
		this.x = new byte[32];
		System.arraycopy(x, 0, this.x, 0, len);
	}

	public void setY(byte[] y,int len) {
		this.y = new byte[32];
		System.arraycopy(y, 0, this.y, 0, len);
	}

	public void setH(byte[] h,int len) {
		this.h = new byte[32];
		System.arraycopy(h, 0, this.h, 0, len);
	}

	/**
	 * Keeps cipherlength in step with the body so that toBytesFM sizes its output correctly.
	 */
	public void setCipher(byte[] cipher,int len) {
		this.cipher = new byte[len];
		this.cipherlength = len;
		System.arraycopy(cipher, 0, this.cipher, 0, len);
	}
	/**
	 * Layout: the 4-byte enType, x at 4, y at 36, h at 68, a 4-byte length at 100, then cipher at 104.
	 */
	public byte[] toBytesFM()
	{
		byte[] data = new byte[104 + this.cipherlength];
		System.arraycopy(SM9Prf.intToByteArray(this.enType), 0, data, 0, 4);
		System.arraycopy(x, 0, data, 4, 32);
		System.arraycopy(y, 0, data, 4+32, 32);
		System.arraycopy(h, 0, data, 4+64, 32);
		// The length field counts x, y and h as well as the body: a 16-byte body is stored as 112,
		// in a 120-byte array.
		System.arraycopy(SM9Prf.intToByteArray(32+32+32+this.cipherlength), 0, data, 4+96, 4);
		System.arraycopy(cipher, 0, data, 104, this.cipherlength);
		return data;
	}
	
	/**
	 * Reads the layout written by toBytesFM; input shorter than 104 bytes throws from arraycopy
	 * before the length check runs.
	 */
	public void setFromBytes(byte[] cipherdata)
	{
		byte[] tmpbyte = new byte[4];
		System.arraycopy(cipherdata, 0, tmpbyte, 0, 4);
		this.enType = SM9Prf.ByteArrayToint(tmpbyte);
		this.x = new byte[32];
		System.arraycopy(cipherdata, 4, this.x, 0, 32);
		this.y = new byte[32];
		System.arraycopy(cipherdata, 4+32, this.y, 0, 32);
		this.h = new byte[32];
		System.arraycopy(cipherdata, 4+64, this.h, 0, 32);
		System.arraycopy(cipherdata, 4+96, tmpbyte, 0, 4);
		this.cipherlength = SM9Prf.ByteArrayToint(tmpbyte);
		// Undoes the 96 added by toBytesFM, so a field of 112 gives a 16-byte body.
		this.cipherlength = this.cipherlength - 96;
		// Rejects a negative length or one that runs past the input, so a corrupt field fails
		// before the allocation.
		if (this.cipherlength < 0 || this.cipherlength > cipherdata.length - 104)
			throw new IllegalArgumentException("invalid cipher length: " + this.cipherlength);
		this.cipher = new byte[this.cipherlength];
		System.arraycopy(cipherdata, 104, this.cipher, 0, this.cipherlength);
	}

}

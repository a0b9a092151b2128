/*
 * Holds a public key as a bit string plus two 32-byte coordinate arrays. Parsing splits the bit
 * string into the arrays, and encoding joins the arrays into a 65-byte bit string. A stored bit
 * string, when present, takes precedence, so setX and setY do not change the encoding of a parsed
 * key.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;

public class SM2PublicKey extends ASN1Encodable{
	
	private DERBitString pubkey;
	private byte[] x;
	private byte[] y;
	
	
	public static SM2PublicKey getInstance(Object o) {
		if (o instanceof SM2PublicKey) {
			return (SM2PublicKey) o;
		}

		else if (o instanceof DERBitString) {
			return new SM2PublicKey((DERBitString)o);
		}
		
		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	
	public SM2PublicKey(DERBitString o) {
		this.pubkey = o;
		byte[] data =pubkey.getBytes();
		x = new byte[32];
		y = new byte[32];
		// The bit string must have at least 65 bytes: byte 0 is skipped, bytes 1 to 32 go to x and
		// bytes 33 to 64 go to y. A shorter one throws IndexOutOfBoundsException.
		System.arraycopy(data, 1, x, 0, 32);
		System.arraycopy(data,33, y, 0, 32);
		
	}
	
	public void setX(byte[] x){
		this.x = x;
	}
	
	public void setY(byte[] y){
		this.y = y;
	}
	
	public DERBitString generateObject() {
		byte data[] = new byte[65];
		data[0] = 4;
		System.arraycopy(x, 0, data, 1, 32);
		System.arraycopy(y, 0, data, 33, 32);
		DERBitString dbs = new DERBitString(data);
		return dbs;
	}

	@Override
	public DERObject toASN1Object() {
		if(pubkey != null) {
			return pubkey;
		}else if(x != null && y != null) {
			byte data[] = new byte[65];
			data[0] = 4;
			System.arraycopy(x, 0, data, 1, 32);
			System.arraycopy(y, 0, data, 33, 32);
			DERBitString dbs = new DERBitString(data);
			return dbs;
		}
		return null;
		
	}

}

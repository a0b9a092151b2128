/*
 * Keeps a private key both as a DER integer and as its raw byte array, and encodes from whichever
 * is available, preferring the integer.
 */
package com.welmera.sm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;

public class SM2PrivateKey extends ASN1Encodable {
	private DERInteger prikey=null;
	byte [] d=null; 
	
	
	public static SM2PrivateKey getInstance(Object o) {
		
		if (o instanceof SM2PrivateKey) {
			return (SM2PrivateKey) o;
		}

		else if (o instanceof DERInteger) {
			return new SM2PrivateKey((DERInteger)o);
		}
		
		throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
	}
	
	public SM2PrivateKey(DERInteger o) {
		prikey=o;
		// toByteArray gives the two's-complement form, so a value of 0x80 becomes the two bytes
		// 0x00 0x80.
		d=prikey.getValue().toByteArray();
	}
	
	
	/**
	 * Only the byte array changes here; an integer already set still takes precedence in
	 * toASN1Object.
	 */
	public void setD(byte[] d){
		this.d = d;
	}
	
	public void setInteger(DERInteger prikey) {
		this.prikey = prikey;	
		this.d = this.prikey.getValue().toByteArray();		
	}
	
	public byte[] getD() {
		return d;
	}
	
	public DERInteger getInteger() {
		return prikey;
	}
	
	@Override
	public DERObject toASN1Object() {
		
		if (prikey !=null) {
			return prikey;
		}else {
			if (d!=null) {
				return new DERInteger(d);
			}
		}
		

		return null;
	}

}

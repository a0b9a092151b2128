/*
 * Holds a user private key as a curve point d plus a type. Type 1 is a curve2 point whose 128-byte
 * external form reorders 32-byte halves, and type 0 is a curve1 point read as it is. setFromBytes
 * and toBytes convert between the external form and the element, and toBytes returns null while
 * type is -1.
 */
package com.sydeno;

import com.sydeno.field.curve.CurveElement;

public class SM9UserKeypair {
	
	private CurveElement d;
	private String userid;
	private int type=-1;
	
	public SM9UserKeypair(){}
	
	public SM9UserKeypair(CurveElement d, int type) {
		this.d = d;
		this.type = type;
	}

	public CurveElement getD() {
		return d;
	}

	public void setD(CurveElement d) {
		this.d = d;
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Any type other than 0 or 1 leaves d and type unchanged.
	 */
	public void setFromBytes(byte[] D, int type, SM9KeyGenerator kgc)
	{
		if(type==1)
		{
			//获取加密私钥d，加密私钥需要转换
			this.d = kgc.getCurve2().newElement();
			
			//构造P2(sc),转换为jpbc库可用格式 xa2||xa1||ya2||ya1
			byte[] tmp = new byte[128];
			System.arraycopy(D, 32, tmp, 0, 32);
			System.arraycopy(D, 0, tmp, 32, 32);
			System.arraycopy(D, 96, tmp, 64, 32);
			System.arraycopy(D, 64, tmp, 96, 32);

			
			this.d.setFromBytes(tmp);

			this.type = type;
		}else if(type==0)
		{
			//获取签名私钥d
			this.d = kgc.getCurve1().newElement();
			//构造P1(sc)
			this.d.setFromBytes(D);
			
			this.type = type;
		}
	}

	public byte[] toBytes()
	{
		byte[] x = this.d.getX().toBytes();
		byte[] y = this.d.getY().toBytes();
		byte[] data = new byte[x.length + y.length];
		if(this.type==1)
		{
			// Swaps each coordinate's halves back, so data from setFromBytes round-trips: D[0..32]
			// becomes x's last 32 bytes and returns to offset 0.
			System.arraycopy(x, 32, data, 0, 32);
			System.arraycopy(x, 0, data, 32, 32);
			System.arraycopy(y, 32, data, 64, 32);
			System.arraycopy(y, 0, data, 96, 32);
		}else if(this.type == 0)
		{
			// Type 0 copies the coordinates whole, so the output length follows the element's
			// encoding.
			System.arraycopy(x, 0, data, 0, x.length);
			System.arraycopy(y, 0, data, x.length, y.length);
		}else{
			return null;
		}
		
		return data;
	}

}

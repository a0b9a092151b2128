/*
 * Encrypts and decrypts byte arrays with SM4, block by block in ECB mode. Each public call builds
 * a fresh SM4Context, sets its mode (1 to encrypt, 0 to decrypt) and hands it to cryptECB.
 * cryptECB first expands the stored key into the context's 32 round keys, then pads or unpads
 * around a loop that runs every 16-byte block through the same 32-round transform. Decryption
 * differs from encryption only in the round-key order that setKey writes.
 */
package com.cydalix;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * The SM4 block cipher (GB/T 32907) in ECB mode on an SM4Context; PKCS#7 padding while the
 * context's isPadding is on.
 */
public class SM4S {

	private static final byte[] SBOX = HexFormat.of().parseHex(
			"d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa44132649860699"
			+ "9c4250f491ef987a33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa6"
			+ "4707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35"
			+ "1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89e"
			+ "eabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e3"
			+ "1df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51"
			+ "8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b0"
			+ "8969974a0c96777e65b9f109c56ec68418f07dec3adc4d2079ee5f3ed7cb3948");

	private static final int[] FK = { 0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc };

	private final byte[] key;

	public SM4S(byte[] key) {
		// The key is cloned, so later changes to the caller's array don't alter the round keys;
		// setKey reads its first 16 bytes on every call.
		this.key = key.clone();
	}

	public byte[] encryptDataECB(byte[] plain) {
		SM4Context ctx = new SM4Context();
		ctx.mode = 1;
		return cryptECB(ctx, plain);
	}

	public byte[] decryptDataECB(byte[] cipher) {
		SM4Context ctx = new SM4Context();
		ctx.mode = 0;
		return cryptECB(ctx, cipher);
	}

	private byte[] cryptECB(SM4Context ctx, byte[] in) {
		setKey(ctx);
		// Padding is added only when encrypting. pad = 16 - len % 16 always lies in 1..16, so a
		// 20-byte input gets 12 bytes of value 12, and a 16-byte input gets a whole extra block of
		// 16s. Without padding, the input length must be a multiple of 16, or getInt reads past
		// the end.
		if (ctx.isPadding && ctx.mode == 1) {
			int pad = 16 - in.length % 16;
			in = Arrays.copyOf(in, in.length + pad);
			Arrays.fill(in, in.length - pad, in.length, (byte) pad);
		}
		byte[] out = new byte[in.length];
		for (int off = 0; off < in.length; off += 16) {
			cryptBlock(ctx.sk, in, off, out);
		}
		// Decryption drops as many trailing bytes as the last plaintext byte's value, which
		// matches the padding added above.
		if (ctx.isPadding && ctx.mode == 0) {
			out = Arrays.copyOf(out, out.length - (out[out.length - 1] & 0xff));
		}
		return out;
	}

	/** The 32 round keys, in reverse order for decryption. */
	private void setKey(SM4Context ctx) {
		// k holds the four whitened key words followed by the 32 new ones, so round i reads
		// k[i+1..i+3] and writes k[i+4].
		int[] k = new int[36];
		for (int i = 0; i < 4; i++) {
			k[i] = getInt(key, 4 * i) ^ FK[i];
		}
		for (int i = 0; i < 32; i++) {
			// Byte j of CK for round i is (4i + j) * 7 mod 256; for i = 0 this gives 0x00070e15.
			int ck = 0;
			for (int j = 0; j < 4; j++) {
				ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
			}
			int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
			k[i + 4] = k[i] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
			// Stored as an unsigned long, and cryptBlock casts it back to int. Decryption fills
			// the array from the end so that round key 31 is used first, which is why mode must be
			// set before this runs.
			ctx.sk[ctx.mode == 1 ? i : 31 - i] = k[i + 4] & 0xffffffffL;
		}
	}

	private static void cryptBlock(long[] sk, byte[] in, int off, byte[] out) {
		// Uses the same sliding-window layout as the key schedule: x[i+4] is the word produced by
		// round i.
		int[] x = new int[36];
		for (int i = 0; i < 4; i++) {
			x[i] = getInt(in, off + 4 * i);
		}
		for (int i = 0; i < 32; i++) {
			int b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ (int) sk[i]);
			x[i + 4] = x[i] ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10) ^ Integer.rotateLeft(b, 18)
					^ Integer.rotateLeft(b, 24);
		}
		for (int i = 0; i < 4; i++) {
			// The output words are x[35], x[34], x[33] and x[32], the reverse of the last four
			// round results, written big-endian.
			int v = x[35 - i];
			for (int j = 0; j < 4; j++) {
				out[off + 4 * i + j] = (byte) (v >>> (24 - 8 * j));
			}
		}
	}

	private static int tau(int a) {
		int r = 0;
		for (int j = 24; j >= 0; j -= 8) {
			// Substitutes each of the four bytes through SBOX, most significant first, keeping
			// their positions.
			r = (r << 8) | (SBOX[(a >>> j) & 0xff] & 0xff);
		}
		return r;
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

}

/*
 * Computes SM3 hashes incrementally. Bytes go one at a time into a 64-byte buffer, and each time
 * it fills, compress folds it into the eight-word chaining value v. doFinal appends the padding
 * and the bit length through the same byte path, so the last compress runs exactly when the length
 * completes a block. It then copies v out and resets, leaving the object ready for a new message.
 */
package com.sm2alg;

/**
 * The SM3 hash (GB/T 32905): 512-bit blocks, a 256-bit digest.
 */
public class SoftSM3Digest {

	private static final int[] IV = { 0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600, 0xa96f30bc, 0x163138aa,
			0xe38dee4d, 0xb0fb0e4e };

	private final int[] v = new int[8];
	private final byte[] block = new byte[64];
	private int blockLen;
	/**
	 * Counts every byte that passes through update, padding included; doFinal reads it before
	 * padding begins.
	 */
	private long byteCount;

	public SoftSM3Digest() {
		reset();
	}

	public void reset() {
		System.arraycopy(IV, 0, v, 0, 8);
		blockLen = 0;
		byteCount = 0;
	}

	public void update(byte[] in, int off, int len) {
		for (int i = 0; i < len; i++) {
			update(in[off + i]);
		}
	}

	private void update(byte b) {
		block[blockLen++] = b;
		byteCount++;
		if (blockLen == 64) {
			compress();
			blockLen = 0;
		}
	}

	/**
	 * Writes the 32-byte digest at out[off], then resets.
	 */
	public void doFinal(byte[] out, int off) {
		long bitLength = byteCount * 8;
		update((byte) 0x80);
		// Zeros are added until 56 bytes sit in the block. If the 0x80 already landed past 56, the
		// filler runs through a compress and into a second block. For "abc" one block results; for
		// 56 or 64 bytes of input, two padding compresses run in all.
		while (blockLen != 56) {
			update((byte) 0);
		}
		// The 64-bit bit count, big-endian, brings blockLen to 64 and so triggers the final
		// compress.
		for (int i = 7; i >= 0; i--) {
			update((byte) (bitLength >>> (i * 8)));
		}
		for (int i = 0; i < 8; i++) {
			out[off + 4 * i] = (byte) (v[i] >>> 24);
			out[off + 4 * i + 1] = (byte) (v[i] >>> 16);
			out[off + 4 * i + 2] = (byte) (v[i] >>> 8);
			out[off + 4 * i + 3] = (byte) v[i];
		}
		reset();
	}

	private static int p0(int x) {
		return x ^ Integer.rotateLeft(x, 9) ^ Integer.rotateLeft(x, 17);
	}

	private static int p1(int x) {
		return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
	}

	private void compress() {
		int[] w = new int[68];
		for (int j = 0; j < 16; j++) {
			w[j] = ((block[4 * j] & 0xff) << 24) | ((block[4 * j + 1] & 0xff) << 16) | ((block[4 * j + 2] & 0xff) << 8)
					| (block[4 * j + 3] & 0xff);
		}
		for (int j = 16; j < 68; j++) {
			// Expands the 16 message words to 68; words 64..67 are only read as w[j + 4] in the
			// last rounds.
			w[j] = p1(w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15)) ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
		}
		int a = v[0], b = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
		for (int j = 0; j < 64; j++) {
			// Rounds 0-15 and 16-63 differ in T and in the boolean functions ff and gg.
			int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
			int ss1 = Integer.rotateLeft(Integer.rotateLeft(a, 12) + e + Integer.rotateLeft(t, j % 32), 7);
			int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
			int ff = j < 16 ? a ^ b ^ c : (a & b) | (a & c) | (b & c);
			int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
			// w[j] ^ w[j + 4] is the second expanded word W'j, computed here instead of stored.
			int tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]);
			int tt2 = gg + h + ss1 + w[j];
			d = c;
			c = Integer.rotateLeft(b, 9);
			b = a;
			a = tt1;
			h = g;
			g = Integer.rotateLeft(f, 19);
			f = e;
			e = p0(tt2);
		}
		// The new chaining value is the old one xored, not added, with the round registers.
		v[0] ^= a;
		v[1] ^= b;
		v[2] ^= c;
		v[3] ^= d;
		v[4] ^= e;
		v[5] ^= f;
		v[6] ^= g;
		v[7] ^= h;
	}
}

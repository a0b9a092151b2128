/*
 * Hashes the two published SM3 messages with one shared digest object.
 */
package com.sm2alg;

import static org.junit.Assert.assertEquals;

import java.util.HexFormat;

import org.junit.Test;

public class SoftSM3DigestTest {

	private static String hash(SoftSM3Digest sm3, String msg) {
		byte[] out = new byte[32];
		// msg.length() equals the byte count here only because the messages are ASCII.
		sm3.update(msg.getBytes(), 0, msg.length());
		sm3.doFinal(out, 0);
		return HexFormat.of().formatHex(out);
	}

	/** The published values; the second (two blocks after padding) also shows that doFinal resets. */
	@Test
	public void publishedValues() {
		SoftSM3Digest sm3 = new SoftSM3Digest();
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", hash(sm3, "abc"));
		// 64 bytes fill one block exactly, so the padding and the length take a whole second
		// block.
		assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732", hash(sm3, "abcd".repeat(16)));
	}
}

/*
 * Checks SM4S against the standard's published block, using the key as its own plaintext, and
 * checks that decryption returns it.
 */
package com.cydalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;

public class SM4STest {

	@Test
	public void publishedBlockAndPaddedRoundTrip() {
		byte[] key = HexFormat.of().parseHex("0123456789abcdeffedcba9876543210");
		SM4S sm4 = new SM4S(key);
		byte[] cipher = sm4.encryptDataECB(key);
		// A 16-byte plaintext gets a full padding block, so 32 bytes come out and only the first
		// 16 are the published block.
		assertEquals(32, cipher.length);
		assertEquals("681edf34d206965e86b3e94f536e4246", HexFormat.of().formatHex(Arrays.copyOf(cipher, 16)));
		assertArrayEquals(key, sm4.decryptDataECB(cipher));
	}

}

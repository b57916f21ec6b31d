/*
 * Encrypts and decrypts strings with AES-128 in CBC mode. The key is the first 16 bytes of the
 * SHA-256 hash of the given key text, with null treated as "". encrypt puts a random 16-byte IV in
 * front of the cipher text and returns the Base64 of both. decrypt splits that IV back off.
 */
package semaphore.stocktrade.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128/CBC keyed by the SHA-256 of the given key; texts are Base64 of IV + cipher text. */
public class ZCrypto {
	private final SecretKeySpec key;

	public ZCrypto(String k) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(Util.guardNull(k).getBytes(StandardCharsets.UTF_8));
			// Cutting the 32-byte hash to 16 bytes gives a 128-bit AES key.
			key = new SecretKeySpec(Arrays.copyOf(h, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String plain) {
		if (Util.isEmpty(plain)) return "";
		try {
			byte[] iv = new byte[16];
			// Each call draws a fresh IV, so encrypting the same text twice gives different
			// results.
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// For the 3-byte text "abc", padding gives 16 cipher bytes, so out holds 32 bytes and
			// the Base64 text has 44 characters.
			byte[] out = Arrays.copyOf(iv, 16 + ct.length);
			System.arraycopy(ct, 0, out, 16, ct.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "" for an empty text or one this key did not make. */
	public String decrypt(String enc) {
		if (Util.isEmpty(enc)) return "";
		try {
			byte[] in = Base64.getDecoder().decode(enc);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure gives "": bad Base64, input shorter than the 16-byte IV, or a padding
			// error from the wrong key.
			return "";
		}
	}
}

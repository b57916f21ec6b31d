// Stand-in for Lumensoft's KSClient (E2E session crypto): the client makes an AES-128 session key, wraps it with the server's RSA key, and decrypts server frames (iv(16) | AES/CBC/PKCS5).
package com.lumensoft.ks;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KSClient {
	private final byte[] key = new byte[16];

	public KSClient() { new SecureRandom().nextBytes(key); }

	/** The session key wrapped (RSA/ECB/PKCS1) with the server's Base64 X.509 public key, sent in the handshake. */
	public byte[] handshake(String serverPubKeyB64) throws KSException {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(serverPubKeyB64.trim()))));
			return c.doFinal(key);
		} catch (Exception e) {
			throw new KSException("handshake failed", e);
		}
	}

	public byte[] encrypt(byte[] plain) throws KSException { return crypt(Cipher.ENCRYPT_MODE, plain); }

	public byte[] decrypt(byte[] data) throws KSException { return crypt(Cipher.DECRYPT_MODE, data); }

	private byte[] crypt(int mode, byte[] b) throws KSException {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = new byte[16];
			if (mode == Cipher.ENCRYPT_MODE) new SecureRandom().nextBytes(iv);
			else System.arraycopy(b, 0, iv, 0, 16);
			c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			if (mode == Cipher.DECRYPT_MODE) return c.doFinal(b, 16, b.length - 16);
			byte[] enc = c.doFinal(b), out = Arrays.copyOf(iv, 16 + enc.length);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return out;
		} catch (Exception e) {
			throw new KSException("session crypto failed", e);
		}
	}
}

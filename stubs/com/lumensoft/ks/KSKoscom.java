// Stand-in for Lumensoft's KSKoscom: SHA256withRSA signing with the user's password-protected key (JDK crypto), Koscom error codes.
package com.lumensoft.ks;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * signPri.key holds salt(16) | iv(16) | AES-128-CBC/PKCS5 of the PKCS#8 key, the AES key being
 * PBKDF2WithHmacSHA256(password, salt, 2048 rounds).
 */
public class KSKoscom {
	public static final int ERR_WRONG_PASSWORD = -1001, ERR_SIGN = -1101;

	public static int koscomSign(byte[] out, byte[] msg, String certPath, String password) {
		return sign(out, msg, certPath, password);
	}

	public static int koscomBriefSign(byte[] out, byte[] msg, String certPath, String password) {
		return sign(out, msg, certPath, password);
	}

	/** The certificate's public key (X.509 SubjectPublicKeyInfo DER), null if it can't be read. */
	public static byte[] getPubKey(byte[] certDer) {
		try {
			return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certDer)).getPublicKey().getEncoded();
		} catch (Exception e) {
			return null;
		}
	}

	/** Signature length written into out, or a negative code: -1001 wrong password, -1101 other failures. */
	private static int sign(byte[] out, byte[] msg, String certPath, String password) {
		PrivateKey key;
		try {
			key = decryptPrivateKey(KSUtil.readFile(certPath + "/signPri.key"), password);
		} catch (BadPaddingException | java.security.spec.InvalidKeySpecException e) {
			return ERR_WRONG_PASSWORD;
		} catch (Exception e) {
			return ERR_SIGN;
		}
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(key);
			s.update(msg);
			byte[] sig = s.sign();
			if (sig.length > out.length)
				return ERR_SIGN;
			System.arraycopy(sig, 0, out, 0, sig.length);
			return sig.length;
		} catch (GeneralSecurityException e) {
			return ERR_SIGN;
		}
	}

	public static byte[] encryptPrivateKey(byte[] pkcs8, String password) throws GeneralSecurityException {
		byte[] salt = new byte[16], iv = new byte[16];
		SecureRandom r = new SecureRandom();
		r.nextBytes(salt);
		r.nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(pkcs8);
		byte[] out = new byte[32 + enc.length];
		System.arraycopy(salt, 0, out, 0, 16);
		System.arraycopy(iv, 0, out, 16, 16);
		System.arraycopy(enc, 0, out, 32, enc.length);
		return out;
	}

	static PrivateKey decryptPrivateKey(byte[] file, String password) throws GeneralSecurityException {
		if (file.length < 48 || password == null)
			throw new BadPaddingException("no key or password");
		byte[] salt = java.util.Arrays.copyOfRange(file, 0, 16), iv = java.util.Arrays.copyOfRange(file, 16, 32);
		byte[] pkcs8 = cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(file, 32, file.length - 32);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 2048, 128)).getEncoded();
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return c;
	}
}

// Stand-in for KSign SecureDB's SDBCryptoSHA: SHA-256 of a text (UTF-8) as Base64 (44 characters).
package com.ksign.securedb.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class SDBCryptoSHA {
	public static String DigestSha256(String text) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}

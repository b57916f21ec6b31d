/*
 * Tests MelroNexKSI password handling: encrypting a password to a 64-character payload, making its
 * hash, comparing the two, and the error codes for bad input.
 */
package com.melronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MelroNexKSITest {
	@Test
	public void encryptedPasswordDecryptsBackToItsHash() {
		StringBuffer ksi = new StringBuffer(), hash = new StringBuffer();
		assertEquals(0, MelroNexKSI.CoEncPlnTo64("pass1234", ksi));
		assertEquals(64, ksi.length());
		assertEquals(0, MelroNexKSI.CoMakePlnTo84("pass1234", hash));
		// CoComp64To84 decrypts the payload and compares the salted hash of what it finds.
		assertEquals(0, MelroNexKSI.CoComp64To84(ksi.toString(), hash.toString()));
		StringBuffer other = new StringBuffer();
		MelroNexKSI.CoEncPlnTo64("pass1235", other);
		// A payload for a different password fails the comparison with code 1004.
		assertEquals(1004, MelroNexKSI.CoComp64To84(other.toString(), hash.toString()));
		// Two encryptions of one password differ (random salt) but both match.
		StringBuffer again = new StringBuffer();
		MelroNexKSI.CoEncPlnTo64("pass1234", again);
		assertEquals(0, MelroNexKSI.CoComp64To84(again.toString(), hash.toString()));
	}

	@Test
	public void malformedInputIsRejected() {
		assertEquals(1001, MelroNexKSI.CoEncPlnTo64("", new StringBuffer()));
		StringBuffer hash = new StringBuffer();
		MelroNexKSI.CoMakePlnTo84("pw", hash);
		// The test expects a 64-character payload with a "!!!!" prefix to be rejected with code
		// 1002.
		assertEquals(1002, MelroNexKSI.CoComp64To84("!!!!" + "x".repeat(60), hash.toString()));
		// The test expects null for a 15-byte input with this mode string.
		assertNull(new CbcCipher("CBC/NoPadding").encrypt(new byte[15]));
	}
}

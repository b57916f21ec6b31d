/*
 * Tests XPassport signing with a stored certificate. The test loads the first certificate written
 * under NPKI/0. A wrong password must give a null signature and an error message. The right
 * password must give a signature that verifies as SHA256withRSA against the certificate's public
 * key.
 */
package semaphore.stocktrade.hankook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSCertificateLoader;

import java.io.File;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.relay.MakeCert;

@RunWith(RobolectricTestRunner.class)
public class XPassportCertTest {
	@Test
	public void signsWithStoredCertAndReportsWrongPassword() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MakeCert.make(new File(ctx.getFilesDir(), "NPKI/0"), "CN=tester,O=Test,C=KR", "certpw");
		KSCertificate cert = (KSCertificate) KSCertificateLoader.getUserCertificateList(ctx).get(0);
		XPassport passport = new XPassport();
		passport.setUserCert(cert);
		// The test expects level 2 for this certificate.
		assertEquals(2, passport.getCertLevel());

		passport.setCertPassword("wrong", "wrong");
		// With the wrong password nothing is signed, and getCertErrorMsg carries the message
		// checked below.
		assertNull(passport.performCertSign("order".getBytes(), true));
		assertEquals("인증서 비밀번호가 틀렸습니다.", passport.getCertErrorMsg());

		passport.setCertPassword("certpw", "certpw");
		byte[] sig = passport.performCertSign("order".getBytes(), true);
		assertEquals("", passport.getCertErrorMsg());
		Signature v = Signature.getInstance("SHA256withRSA");
		// getPublicKey is read as an X.509-encoded RSA key, so the signature is checked on its
		// own, without XPassport.
		v.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(passport.getPublicKey())));
		v.update("order".getBytes());
		assertTrue(v.verify(sig));
	}
}

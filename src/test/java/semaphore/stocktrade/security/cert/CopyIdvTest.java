/*
 * Tests CopyIdv's two-step certificate import against a local RelayServer whose storage is a
 * temporary directory. The relay.host and relay.port properties redirect KSICRProtocol to it and
 * are cleared afterwards. startWithNumber waits until the screen shows the relay's number as 4-4-4
 * digits. Pressing btnGetCert then either stores what the relay holds in the app's NPKI store or
 * leaves it empty with code PT115.
 */
package semaphore.stocktrade.security.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSCertificateLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import semaphore.stocktrade.hankook.R;
import standin.relay.MakeCert;
import standin.relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class CopyIdvTest {
	private RelayServer relay;
	private File dir;

	@Before
	public void startRelay() throws Exception {
		dir = Files.createTempDirectory("relay").toFile();
		// Port 0 gives a free port, which the system properties below pass on.
		relay = new RelayServer(0, dir).start();
		System.setProperty("relay.host", "127.0.0.1");
		System.setProperty("relay.port", String.valueOf(relay.getPort()));
	}

	@After
	public void stopRelay() throws Exception {
		relay.close();
		System.clearProperty("relay.host");
		System.clearProperty("relay.port");
	}

	/**
	 * Polls up to 200 × 50 ms = 10 s, idling the main looper each time so posted UI work runs; it
	 * does not fail on timeout, so the caller's asserts do.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static CopyIdv startWithNumber() throws InterruptedException {
		final CopyIdv a = Robolectric.buildActivity(CopyIdv.class).setup().get();
		final TextView cnum = (TextView) a.findViewById(R.id.cnum);
		waitFor(() -> cnum.getText().length() > 0);
		assertTrue(cnum.getText().toString().matches("\\d{4}-\\d{4}-\\d{4}"));
		return a;
	}

	@Test
	public void twoStepsThroughRelayStoreTheCertificate() throws Exception {
		final CopyIdv a = startWithNumber();
		// Writing the certificate into the relay's directory after the number was issued is what
		// the second step picks up.
		MakeCert.make(dir, "CN=copied,O=Test,C=KR", "certpw"); // the other device exports now
		a.findViewById(R.id.btnGetCert).performClick();
		waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		// The import lands in the app's own certificate store, where it is the only entry.
		Vector certs = KSCertificateLoader.getUserCertificateList(a);
		assertEquals(1, certs.size());
		assertEquals("CN=copied,O=Test,C=KR", ((KSCertificate) certs.get(0)).getSubjectDn());
	}

	@Test
	public void nothingExportedYetStoresNothing() throws Exception {
		final CopyIdv a = startWithNumber();
		a.findViewById(R.id.btnGetCert).performClick();
		// With nothing in the relay directory, the second step ends with code PT115 and nothing is
		// saved.
		waitFor(() -> "PT115".equals(a.codeR2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PT115", a.codeR2);
		assertEquals(0, KSCertificateLoader.getUserCertificateList(a).size());
	}
}

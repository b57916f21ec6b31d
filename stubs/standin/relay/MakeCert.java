// Stand-in helper for the relay: plays the exporting device, making a certificate (JDK keytool) and its password-encrypted key in a relay directory.
package standin.relay;

import com.lumensoft.ks.KSKoscom;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/** Writes dir/signCert.der and dir/signPri.key. Start: java -cp target/classes standin.relay.MakeCert <dir> <subject DN> <cert password> */
public class MakeCert {
	public static void make(File dir, String dn, String password) throws Exception {
		dir.mkdirs();
		File p12 = File.createTempFile("relay", ".p12");
		p12.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "sign", "-keyalg", "RSA", "-keysize", "2048",
				"-sigalg", "SHA256withRSA", "-dname", dn, "-validity", "365", "-storetype", "PKCS12",
				"-keystore", p12.getPath(), "-storepass", "relaystore", "-keypass", "relaystore").inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12)) {
			ks.load(in, "relaystore".toCharArray());
		}
		p12.delete();
		Certificate cert = ks.getCertificate("sign");
		PrivateKey key = (PrivateKey) ks.getKey("sign", "relaystore".toCharArray());
		Files.write(new File(dir, "signCert.der").toPath(), cert.getEncoded());
		Files.write(new File(dir, "signPri.key").toPath(), KSKoscom.encryptPrivateKey(key.getEncoded(), password));
	}

	public static void main(String[] args) throws Exception {
		make(new File(args[0]), args[1], args[2]);
		System.out.println("exported " + args[1] + " to " + args[0]);
	}
}

// Stand-in for Lumensoft's KSCertificate: a user certificate stored as <path>/signCert.der (X.509 DER) next to its key signPri.key.
package com.lumensoft.ks;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class KSCertificate {
	private final String path;
	private final X509Certificate x509;

	public KSCertificate(String path) throws KSException {
		this.path = path;
		try {
			byte[] der = KSUtil.readFile(path + "/signCert.der");
			x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new KSException("bad certificate in " + path, e);
		}
	}

	/** The directory holding signCert.der and signPri.key. */
	public String getPath() { return path; }
	public String getSubjectDn() { return x509.getSubjectX500Principal().getName(); }
	public String getIssuerName() { return x509.getIssuerX500Principal().getName(); }
	/** Upper-case hex of the serial number. */
	public String getSerialNumberHex() { return x509.getSerialNumber().toString(16).toUpperCase(); }
	/** The algorithm in the form the app compares, e.g. "SHA256RSA" for SHA256withRSA. */
	public String getSignatureAlgorithm() { return x509.getSigAlgName().replace("with", "").toUpperCase(); }
}

// Stand-in for Lumensoft's certificate relay client (ICRP): fetches a certificate+key from the relay (see standin.relay.RelayServer) and stores it for KSCertificateLoader.
package com.lumensoft.icrp;

import android.content.Context;

import com.lumensoft.ks.KSCertificateLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Step 1 asks the relay for a 12-digit number, step 2 fetches what the other device exported under
 * it. The system properties relay.host / relay.port, when set, replace the address the app gives.
 */
public class KSICRProtocol {
	private final String host;
	private final int port;
	private String number;

	public KSICRProtocol(String host, int port) {
		this.host = System.getProperty("relay.host", host);
		this.port = Integer.parseInt(System.getProperty("relay.port", String.valueOf(port)));
	}

	/** CODE, MESSAGE and RANDOMNUMBER of the relay's answer. */
	public Hashtable<String, Object> import1() throws IOException {
		Hashtable<String, Object> r = new Hashtable<String, Object>();
		Socket s = new Socket(host, port);
		try {
			s.setSoTimeout(15000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			out.writeUTF("IMPORT1");
			out.flush();
			r.put("CODE", in.readUTF());
			r.put("MESSAGE", in.readUTF());
			number = in.readUTF();
			r.put("RANDOMNUMBER", number);
		} finally {
			s.close();
		}
		return r;
	}

	/** CODE and MESSAGE, plus CERT and KEY on success (SC201); a network failure gives CODE "PT100". */
	public Hashtable<String, Object> import2() {
		Hashtable<String, Object> r = new Hashtable<String, Object>();
		try {
			Socket s = new Socket(host, port);
			try {
				s.setSoTimeout(15000);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				DataInputStream in = new DataInputStream(s.getInputStream());
				out.writeUTF("IMPORT2");
				out.writeUTF(number == null ? "" : number);
				out.flush();
				String code = in.readUTF();
				r.put("CODE", code);
				r.put("MESSAGE", in.readUTF());
				if (code.equals("SC201")) {
					r.put("CERT", readBlock(in));
					r.put("KEY", readBlock(in));
				}
			} finally {
				s.close();
			}
		} catch (IOException e) {
			r.put("CODE", "PT100");
			r.put("MESSAGE", String.valueOf(e.getMessage()));
		}
		return r;
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	/** Stores the pair as NPKI/<n>/signCert.der + signPri.key in the next free n. */
	public void saveCertAndKey(byte[] cert, byte[] key, Context context) throws IOException {
		if (cert == null || key == null)
			throw new IOException("no certificate or key");
		File root = KSCertificateLoader.certRoot(context);
		int n = 0;
		while (new File(root, String.valueOf(n)).exists())
			n++;
		File dir = new File(root, String.valueOf(n));
		if (!dir.mkdirs())
			throw new IOException("cannot create " + dir);
		write(new File(dir, "signCert.der"), cert);
		write(new File(dir, "signPri.key"), key);
	}

	private static void write(File f, byte[] b) throws IOException {
		FileOutputStream o = new FileOutputStream(f);
		try {
			o.write(b);
		} finally {
			o.close();
		}
	}
}

// Stand-in for the certificate relay server that CopyIdv's KSICRProtocol talks to: hands over the certificate+key exported into its directory.
package standin.relay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Listens on 127.0.0.1. IMPORT1 issues a 12-digit number (SC200); IMPORT2 with that number sends
 * dir/signCert.der and dir/signPri.key (SC201), PT115 while nothing has been exported there, PT116
 * for a number it did not issue. The "other device" exports by putting the two files in dir
 * (MakeCert creates a pair).
 * Start: java -cp target/classes standin.relay.RelayServer <port> <dir>; the app then needs
 * -Drelay.host=127.0.0.1 -Drelay.port=<port>.
 */
public class RelayServer implements Runnable {
	private final ServerSocket server;
	private final File dir;
	private final Set<String> numbers = Collections.synchronizedSet(new HashSet<String>());
	private final SecureRandom random = new SecureRandom();

	public RelayServer(int port, File dir) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.dir = dir;
	}

	public int getPort() { return server.getLocalPort(); }

	public RelayServer start() {
		Thread t = new Thread(this, "relay");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void close() throws IOException { server.close(); }

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(15000);
				serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
			} catch (IOException e) {
				if (!server.isClosed()) System.err.println("relay: " + e);
			}
		}
	}

	private void serve(DataInputStream in, DataOutputStream out) throws IOException {
		String cmd = in.readUTF();
		if (cmd.equals("IMPORT1")) {
			String n = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
			numbers.add(n);
			out.writeUTF("SC200");
			out.writeUTF("인증번호가 발급되었습니다.");
			out.writeUTF(n);
		} else if (cmd.equals("IMPORT2")) {
			String n = in.readUTF();
			File cert = new File(dir, "signCert.der"), key = new File(dir, "signPri.key");
			if (!numbers.contains(n)) {
				out.writeUTF("PT116");
				out.writeUTF("발급되지 않은 인증번호입니다.");
			} else if (!cert.isFile() || !key.isFile()) {
				out.writeUTF("PT115");
				out.writeUTF("내보낸 인증서가 없습니다.");
			} else {
				numbers.remove(n);
				out.writeUTF("SC201");
				out.writeUTF("인증서를 보냈습니다.");
				for (File f : new File[] { cert, key }) {
					byte[] b = Files.readAllBytes(f.toPath());
					out.writeInt(b.length);
					out.write(b);
				}
			}
		} else {
			out.writeUTF("PT100");
			out.writeUTF("알 수 없는 요청: " + cmd);
		}
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		RelayServer r = new RelayServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("relay listening on 127.0.0.1:" + r.getPort() + ", exports from " + args[1]);
		r.run();
	}
}

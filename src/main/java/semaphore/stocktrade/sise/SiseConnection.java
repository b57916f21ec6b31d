/*
 * A subclass supplies handleResponse and may override onConnected. start launches a reader thread
 * on run; stop clears running, closes the socket and interrupts that thread. The socket field is
 * shared by two threads: the reader sets it after each connect, and the writer thread reads it for
 * each packet. Either side can null it through closeSocket when I/O fails. openDefault and
 * closeDefault drive one static SiseAgent for the whole app.
 */
package semaphore.stocktrade.sise;

import android.util.Log;

import com.wise.net.PacketDecoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The quote server connection: a reader thread that connects, calls onConnected, and hands each
 * reply frame (little-endian int body length, int fid, body) to handleResponse; it reconnects after
 * a drop until stop. Packets are written on a single writer thread; posted while not connected they
 * are dropped, since onConnected subscribes again.
 */
public abstract class SiseConnection implements Runnable {
	/**
	 * Created on the first openDefault call; closeDefault stops it but does not clear it, so a
	 * later openDefault starts the same agent again.
	 */
	private static SiseAgent defaultAgent;
	protected final String name;
	private volatile boolean running;
	private volatile Socket socket;
	private volatile Thread thread;
	private String host;
	private int port;
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, name + "-send");
			t.setDaemon(true);
			return t;
		}
	});

	public SiseConnection(String name) {
		this.name = name;
	}

	/** Creates the app's SiseAgent once and connects it to sise.host (default 127.0.0.1) : sise.port, if set. */
	public static synchronized void openDefault() {
		if (defaultAgent == null)
			defaultAgent = new SiseAgent(true);
		String p = System.getProperty("sise.port");
		// This runs on every call that has sise.port set; start returns at once while the agent is
		// already running.
		if (p != null)
			defaultAgent.start(System.getProperty("sise.host", "127.0.0.1"), Integer.parseInt(p));
	}

	public static synchronized void closeDefault() {
		if (defaultAgent != null)
			defaultAgent.stop();
	}

	public synchronized void start(String host, int port) {
		// A second start while running keeps the first host and port.
		if (running)
			return;
		this.host = host;
		this.port = port;
		running = true;
		thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		running = false;
		closeSocket();
		if (thread != null)
			thread.interrupt();
		thread = null;
	}

	public boolean isConnected() {
		return socket != null;
	}

	public void postPacket(SisePacket packet) {
		final byte[] data = packet.getBytes();
		writer.execute(new Runnable() {
			public void run() {
				// The socket is read when the packet is sent, not when it is posted, so a packet
				// queued before a drop finds null and is discarded.
				Socket s = socket;
				if (s == null)
					return;
				try {
					OutputStream os = s.getOutputStream();
					os.write(data);
					os.flush();
				} catch (IOException e) {
					Log.w(name, "send failed: " + e);
					// Closing the socket also makes the reader's blocking read fail, and that
					// failure leads to the reconnect.
					closeSocket();
				}
			}
		});
	}

	public void onConnected() throws IOException {
		Log.i(name, "connected " + host + ":" + port);
	}

	protected abstract void handleResponse(int fid, PacketDecoder in) throws IOException;

	public void run() {
		Socket s = null;
		// The loop runs only while this is the thread stored by start, so a reader left over from
		// a stop followed by a new start exits instead of running alongside the new one.
		while (running && thread == Thread.currentThread()) {
			try {
				s = new Socket(host, port);
				socket = s;
				onConnected();
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[8];
				while (true) {
					in.readFully(head);
					ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
					int len = b.getInt(), fid = b.getInt();
					// Caps a body at 1 << 20 = 1,048,576 bytes so a corrupt header cannot force a
					// huge allocation; a length of 0 gives an empty body.
					if (len < 0 || len > 1 << 20)
						throw new IOException("bad sise frame length " + len);
					byte[] body = new byte[len];
					in.readFully(body);
					PacketDecoder pd = new PacketDecoder(new ByteArrayInputStream(body));
					pd.setPacketSize(len);
					handleResponse(fid, pd);
				}
			} catch (IOException e) {
				if (running)
					Log.w(name, "connection lost: " + e);
			}
			// If stop or a failed send has already nulled or replaced the shared socket, only this
			// loop's own socket is closed and the field is left alone.
			if (socket == s)
				closeSocket();
			else
				close(s);
			if (running && thread == Thread.currentThread()) {
				try {
					// Waits one second between reconnect attempts; the interrupt from stop wakes
					// this sleep and ends the thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void closeSocket() {
		Socket s = socket;
		socket = null;
		close(s);
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}

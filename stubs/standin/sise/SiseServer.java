// Stand-in for the quote (sise/hoga) server: listens on 127.0.0.1, keeps a moving price per stock code and answers SiseAgent's subscriptions and favour lists in its framing.
package standin.sise;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames both ways: little-endian int body length, int fid, body. Requests 13/15 open/close sise,
 * 20/21 normal (5 levels) and 23/24 extra (10 levels) hoga, each with the int code; 0x24 adds a
 * user's favour list. Replies: 51 sise, 61 hoga, 70 general (int fid, int rc, 128-byte text).
 * Each code's previous close is derived from the code; the price then moves a tick at a time
 * within the +-30% limits, and every change is pushed to the code's subscribers.
 */
public class SiseServer {
	static final int FAVOR_LIST = 0x24;

	static class Stock {
		final int code, prevClose, capital;
		int price, volume;

		Stock(int code) {
			this.code = code;
			int base = 1000 + (int) ((code * 7919L) % 99000);
			prevClose = base - base % tick(base);
			price = prevClose;
			capital = (code % 997 + 1) * 1000000;
		}

		int upper() {
			int u = prevClose * 13 / 10;
			return u - u % tick(u);
		}

		int lower() {
			int l = prevClose * 7 / 10;
			int t = tick(l);
			return l % t == 0 ? l : l - l % t + t;
		}
	}

	static int tick(int p) {
		return p < 2000 ? 1 : p < 5000 ? 5 : p < 20000 ? 10 : p < 50000 ? 50 : p < 200000 ? 100 : p < 500000 ? 500 : 1000;
	}

	class Client implements Runnable {
		final Socket s;
		final Set<Integer> sise = new LinkedHashSet<Integer>(), hoga = new LinkedHashSet<Integer>(), extra = new LinkedHashSet<Integer>();

		Client(Socket s) {
			this.s = s;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] head = new byte[8];
				while (true) {
					in.readFully(head);
					ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
					int len = h.getInt(), fid = h.getInt();
					if (len < 0 || len > 65536)
						break;
					byte[] body = new byte[len];
					in.readFully(body);
					handle(fid, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
				}
			} catch (IOException e) {
			} finally {
				clients.remove(this);
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}

		void handle(int fid, ByteBuffer b) throws IOException {
			if (fid == FAVOR_LIST) {
				byte[] id = new byte[20];
				b.get(id);
				String user = new String(id, StandardCharsets.UTF_8).trim();
				int n = b.getInt();
				Set<Integer> list = favorites.computeIfAbsent(user, k -> new LinkedHashSet<Integer>());
				int added = 0;
				synchronized (list) {
					for (int i = 0; i < n; i++)
						if (list.add(b.getInt()))
							added++;
				}
				send(general(FAVOR_LIST, 0, added + "종목을 관심종목에 등록했습니다. (" + list.size() + "종목)"));
				return;
			}
			if (b.remaining() < 4) {
				send(general(fid, -1, "잘못된 요청입니다."));
				return;
			}
			int code = b.getInt();
			switch (fid) {
			case 13: subscribe(sise, code); send(siseFrame(stock(code))); break;
			case 15: unsubscribe(sise, code); break;
			case 20: subscribe(hoga, code); send(hogaFrame(stock(code), 5)); break;
			case 21: unsubscribe(hoga, code); break;
			case 23: subscribe(extra, code); send(hogaFrame(stock(code), 10)); break;
			case 24: unsubscribe(extra, code); break;
			default: send(general(fid, -1, "지원하지 않는 요청입니다."));
			}
		}

		void subscribe(Set<Integer> set, int code) {
			synchronized (this) {
				set.add(code);
			}
		}

		void unsubscribe(Set<Integer> set, int code) {
			synchronized (this) {
				set.remove(code);
			}
		}

		synchronized boolean has(Set<Integer> set, int code) {
			return set.contains(code);
		}

		void send(byte[] frame) throws IOException {
			synchronized (s) {
				OutputStream os = s.getOutputStream();
				os.write(frame);
				os.flush();
			}
		}
	}

	private final ServerSocket server;
	private final Map<Integer, Stock> stocks = new ConcurrentHashMap<Integer, Stock>();
	private final Map<String, Set<Integer>> favorites = new ConcurrentHashMap<String, Set<Integer>>();
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final Random random = new Random();
	private volatile boolean running = true;

	public SiseServer(int port, final long tickMillis) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						Client c = new Client(server.accept());
						clients.add(c);
						new Thread(c, "sise-client").start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "sise-accept");
		accept.setDaemon(true);
		accept.start();
		if (tickMillis > 0) {
			Thread ticker = new Thread(new Runnable() {
				public void run() {
					while (running) {
						try {
							Thread.sleep(tickMillis);
						} catch (InterruptedException e) {
							return;
						}
						for (Stock st : stocks.values())
							move(st);
					}
				}
			}, "sise-ticker");
			ticker.setDaemon(true);
			ticker.start();
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		running = false;
		server.close();
		for (Client c : clients)
			c.s.close();
	}

	Stock stock(int code) {
		return stocks.computeIfAbsent(code, Stock::new);
	}

	/** Moves one stock's price by a tick (or not), adds to its volume and pushes it to the subscribers. */
	void move(Stock st) {
		synchronized (st) {
			int step = random.nextInt(3) - 1;
			int p = st.price + step * tick(st.price);
			if (p <= st.upper() && p >= st.lower())
				st.price = p;
			st.volume += 1 + random.nextInt(100);
		}
		for (Client c : clients) {
			try {
				if (c.has(c.sise, st.code))
					c.send(siseFrame(st));
				if (c.has(c.hoga, st.code))
					c.send(hogaFrame(st, 5));
				if (c.has(c.extra, st.code))
					c.send(hogaFrame(st, 10));
			} catch (IOException e) {
			}
		}
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] frame(int fid, byte[] body) {
		return le(8 + body.length).putInt(body.length).putInt(fid).put(body).array();
	}

	static byte[] siseFrame(Stock st) {
		synchronized (st) {
			return frame(51, le(20).putInt(st.code).putInt(st.price).putInt(st.prevClose).putInt(st.volume).putInt(st.capital).array());
		}
	}

	/** Sell levels from the best ask (a tick above the price) up, buy levels from the price down, within the limits. */
	static byte[] hogaFrame(Stock st, int n) {
		ByteBuffer b = le(16 + 16 * n);
		synchronized (st) {
			b.putInt(st.code).putInt(st.upper()).putInt(st.lower()).putInt(n);
			int p = st.price;
			for (int i = 0; i < n; i++) {
				p += tick(p);
				boolean ok = p <= st.upper();
				b.putInt(ok ? p : 0).putInt(ok ? qty(st, p) : 0);
			}
			p = st.price;
			for (int i = 0; i < n; i++) {
				boolean ok = p >= st.lower();
				b.putInt(ok ? p : 0).putInt(ok ? qty(st, p) : 0);
				p -= tick(p - 1);
			}
		}
		return frame(61, b.array());
	}

	static int qty(Stock st, int price) {
		return 100 + (int) (((long) price * 31 + st.code + st.volume) % 9000);
	}

	static byte[] general(int fid, int rc, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] field = new byte[128];
		java.util.Arrays.fill(field, (byte) ' ');
		System.arraycopy(t, 0, field, 0, Math.min(t.length, 128));
		return frame(70, le(136).putInt(fid).putInt(rc).put(field).array());
	}

	/** args: port (0 = any free port), optionally the milliseconds between price moves (default 1000). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		long tick = args.length > 1 ? Long.parseLong(args[1]) : 1000;
		SiseServer s = new SiseServer(port, tick);
		System.out.println("sise stand-in listening on 127.0.0.1:" + s.getPort());
		new java.util.concurrent.CountDownLatch(1).await();
	}
}

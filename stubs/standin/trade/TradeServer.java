// Stand-in for the broker's trade (MCA) server: SEMA agent frames carrying MyMQ/MCA packets on 127.0.0.1, login against users.txt, AES session, signed orders kept in memory, lists computed from them.
package standin.trade;

import com.melronex.MelroNexKSI;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start: java -cp target/classes standin.trade.TradeServer <port> [users file]; "hash <text>" prints the
 * login digest and the account-password hash for users.txt.
 */
public class TradeServer implements Runnable {
	static final Charset CS = Charset.forName("MS949");
	static final String DEPOSIT = "CANO:8,ACNT_PRDT_CD:2,PWD:84,DRWG_PSBL_AMT:8,CMA_DRWG_PSBL_AMT:8,WDRW_PSBL_TOT_AMT:8,DNCA_TOTA:8,NXDY_EXCC_AMT:8,NXDY_STTL_AMT:8,NXDY_STTL_RCVB_AMT:8,INGR_BOND_SLL_CHGS:8,INGR_BOND_BUY_CHGS:8,GNRL_BFDY_CHCK_AMT:8,GNRL_THDT_CHCK_AMT:8,IVST_ACNT_MGNA:8,BNFS_PCHS_MGNA:8,ETC_MGNA:8,LOAN_TR_GRTA_CASH_AMT:8,GRTA_RUSE:1,ADD_MGGE_CASH_AMT:8,SCTS_RCVB_ENSU_AMT:8,STLN_SLNG_CHGS:8,CMA_EVLU_AMT:8,CMA_OFBD_BUY_MGN_AMT:8,CMA_PCHS_MGN_AMT:8,SBST_SCTY_TOT_AMT:8,STCK_SBST_AMT:8,BOND_SBST_AMT:8,BNFS_SBSA:8,SPCS_RKNG_AMT:8,STCK_BOND_SBST_MGN_AMT:8,LOAN_TR_GRTA_SBST_AMT:8,ADD_MGGE_SBST_AMT:8,FUTR_TR_MGGE_AMT:8,FRCR_EVLU_TOTA:8,CASH_RCVB_AMT:8,CRDT_INT_NPYM_AMT:8,LOAN_INT_NPYM_AMT:8,NRDT_FNCG_AMT:8,NRDT_LOAN_AMT:8,NRDT_STLN_AMT:8,ETC_RCVB_AMT:8,ESTM_OVDU_INT:8,TOT_LNDA_TOT_ULST_LNDA:8,STLN_EVLU_AMT:8,STMGLN_AMT:8,ELS_MGLN_AMT:8,BOND_MGLN_AMT:8,BNFS_MGLN_AMT:8,CMA_AUTO_LOAN_AMT:8,OCL_APL_LOAN_AMT:8,CRDT_TR_STUP_GRTA:8,ACNT_MGRT:23,ACNT_ENSU_RT:23,MGGE_MNTN_RT:8,APLY_ENSU_AMT:8,ACNT_ENSU_AMT:8,NEED_MGGE_SMTL_AMT:8,MGGE_ISFC_AMT:8,OFBD_RSVN_MGN_AMT:8,INGR_BOND_MGN_AMT:8,FUEX_EXCC_PRAR_AMT:8,BNL_FEE_MGN_AMT:8,WRT_CLM_MGN_AMT:8,THDT_ECHM_RQST_AMT:8,PLDG_STUP_AMT:8,WRT_CLM_NSVG_MGN_AMT:8,RLTH_CLOP_ECIS_MGN_AMT:8,KDR_CVSN_CCLC_MGN_AMT:8,OVRS_SCTY_OFBD_TRTX:8,P_40_PCT_MAX_ORD_PSBL_AMT:8,CASH_PCT100_MAX_ORD_PSBL_AMT:8,ORD_PSBL_SBST:8,ORD_PSBL_CASH_AMT:8,CRDT_MAX_ORD_PSBL_AMT:8,STLN_ORD_PSBL_AMT:8,SZUR_STUP_MGN_AMT:8,CRDT_FNCG_AMT:8,GNRL_CHCK_USE_AMT:8";

	static class User { String id, pwd, dn, name; boolean guardian; int fails; }
	static class Holding { String stock, kind; long qty, buyToday, sellToday; double avg; }
	static class Order { String no, org = "", stock, kind, div, time, credit = "10"; boolean buy, cancel; long qty, price, filled, cancelled, fillPrice;
		long remain() { return cancel ? 0 : qty - filled - cancelled; } }
	static class Reserve { int no; String date, time, stock, credit; boolean buy, cancelled; long qty, price; }
	static class Trade { int seq; String date, stock, type; long qty, price, cash, holding; }
	static class Account { String user, no8, prod, pwHash; long cash; List<Holding> holdings = new ArrayList<>(); List<Order> orders = new ArrayList<>();
		List<Reserve> reserves = new ArrayList<>(); List<Trade> trades = new ArrayList<>(); }
	static class Conn { User user; String uniq = ""; byte[] key; PublicKey pub; }

	final ServerSocket ss;
	final KeyPair rsa;
	final Map<String, User> users = new HashMap<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, String> stocks = new HashMap<>();
	int orderSeq, reserveSeq;

	public TradeServer(int port, File usersFile) throws Exception {
		for (String line : Files.readAllLines(usersFile.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\|", -1);
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			if (f[0].equals("user")) {
				User u = new User(); u.id = f[1]; u.pwd = f[2]; u.dn = f[3]; u.name = f[4]; u.guardian = f[5].equals("Y");
				users.put(u.id, u);
			} else if (f[0].equals("account")) {
				Account a = new Account(); a.user = f[1]; a.no8 = f[2].substring(0, 8); a.prod = f[2].substring(8); a.pwHash = f[3]; a.cash = Long.parseLong(f[4]);
				accounts.put(f[2], a);
			} else if (f[0].equals("holding")) {
				Holding h = holding(accounts.get(f[1]), f[2], f[3]);
				h.qty = Long.parseLong(f[4]); h.avg = Double.parseDouble(f[5]);
			} else if (f[0].equals("stock"))
				stocks.put(f[1], f[2]);
		}
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		rsa = g.generateKeyPair();
		ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() { return ss.getLocalPort(); }
	public void close() throws IOException { ss.close(); }
	public TradeServer start() { Thread t = new Thread(this, "trade-server"); t.setDaemon(true); t.start(); return this; }

	public void run() {
		while (!ss.isClosed()) {
			try {
				final Socket s = ss.accept();
				Thread t = new Thread(() -> serve(s), "trade-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket s) {
		Conn c = new Conn();
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				byte[] h = new byte[14];
				in.readFully(h);
				String head = new String(h, 0, 4, CS), cmd = new String(h, 10, 4, CS);
				byte[] p = new byte[Integer.parseInt(new String(h, 4, 6, CS)) - 14];
				in.readFully(p);
				if (!head.equals("SEMA") || cmd.equals("clos")) return;
				if (cmd.equals("open")) {
					String ipList = "127.0.0.1|" + Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
					sema(out, "open", 0, (String.format("%04d", ipList.length() + 5) + "S0000" + ipList).getBytes(CS));
				} else if (cmd.equals("dat2")) {
					byte[] mca = Arrays.copyOfRange(p, 12 + 14, p.length);
					String tr = str(mca, 33, 12).trim();
					byte[] res;
					try {
						res = handle(c, tr, Arrays.copyOfRange(mca, 253, mca.length));
					} catch (Exception e) {
						res = fail("처리 중 오류: " + e);
					}
					byte[] m = mca(tr, res, tr.equals("XecureConnec") ? null : c.key);
					ByteArrayOutputStream mq = new ByteArrayOutputStream();
					DataOutputStream d = new DataOutputStream(mq);
					d.writeInt(m.length + 14); d.writeInt(m.length + 10); d.writeByte(0xC0); d.writeByte(52); d.write(new byte[8]); d.write(m);
					sema(out, "data", 0, mq.toByteArray());
				}
			}
		} catch (Exception e) {
			// connection closed
		}
	}

	static void sema(OutputStream out, String cmd, int result, byte[] data) throws IOException {
		out.write(String.format("SEMA%06d%s%04d", data.length + 18, cmd, result).getBytes(CS));
		out.write(data);
		out.flush();
	}

	/** First byte of a handler result is rt_cd, then an 80-byte message, then the TR body. */
	static byte[] result(boolean ok, String msg, byte[] body) {
		return cat(new byte[] { (byte) (ok ? '0' : '1') }, fix(msg, 80), body);
	}
	static byte[] fail(String msg) { return result(false, msg, new byte[0]); }

	byte[] mca(String tr, byte[] res, byte[] key) throws Exception {
		byte[] h = new byte[345];
		Arrays.fill(h, (byte) ' ');
		System.arraycopy(fix(tr, 12), 0, h, 33, 12);
		h[6] = 'S'; h[7] = 'S'; h[8] = 'H'; h[9] = 0; h[10] = 'S'; h[11] = 0; h[12] = 1;
		put(h, 91, kst("yyyyMMddHHmmssSSS"));
		h[108] = res[0];
		System.arraycopy(res, 1, h, 263, 80);
		h[343] = 0; h[344] = 0;
		byte[] bin = cat(h, Arrays.copyOfRange(res, 81, res.length));
		ByteBuffer.wrap(bin, 13, 4).putInt(bin.length);
		if (key != null) {
			h[9] = (byte) 0x80;
			Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			bin = cat(Arrays.copyOf(bin, 82), iv, ci.doFinal(bin, 82, bin.length - 82));
			bin[9] = (byte) 0x80;
		}
		ByteBuffer.wrap(bin, 0, 6).putInt(bin.length).putShort((short) 345);
		return bin;
	}

	synchronized byte[] handle(Conn c, String tr, byte[] d) throws Exception {
		if (tr.equals("XecureConnec")) {
			Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			ci.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			c.key = ci.doFinal(d);
			return result(true, "세션키 교환 완료", new byte[0]);
		}
		if (tr.equals("HMCM100031H1")) return login(c, d);
		if (c.user == null) return fail("로그인이 필요합니다.");
		User u = c.user;
		switch (tr) {
		case "HMCM100041C0": c.user = null; c.pub = null; return result(true, "로그아웃되었습니다.", new byte[0]);
		case "HMCM100013C0":
			return result(true, "", cat(attr(u.id, 12), attr(u.dn, 200), attr(u.dn.isEmpty() ? "4" : "0", 1), attr("1", 1)));
		case "HMCM100019S0": return signKey(c, d);
		case "TAC6803R": {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int n = 0;
			for (Account a : accounts.values()) if (a.user.equals(u.id)) n++;
			b.write(fix(str(d, 0, d.length), 419)); b.write(String.format("%04d", n).getBytes(CS));
			for (Account a : accounts.values())
				if (a.user.equals(u.id))
					b.write(cat(attr(a.no8, 8), attr(a.prod, 2), attr("종합", 60), attr(u.name, 60), attr("03640", 5), attr("본점", 60),
							attr("03640", 5), attr("본점", 60), attr("N", 1), attr("00", 2), attr("Y", 1)));
			return result(true, "", b.toByteArray());
		}
		case "TCI0195R": return result(true, "", cat(fix(str(d, 0, d.length), 242), (u.guardian ? "0001" : "0000").getBytes(CS)));
		}
		String pfx = tr.equals("TSC0011R") ? str(d, 0, 8) + " " + str(d, 8, 2) + " " + str(d, 10, 84) : str(d, 0, 96);
		boolean order = tr.startsWith("TTC0") || tr.startsWith("TTC1") || tr.startsWith("TSC000");
		if (order || tr.startsWith("TTC89")) {
			if (order) {
				if (c.pub == null) return fail("전자서명 인증이 필요합니다.");
			int sl = (d[0] & 0xff) * 256 + (d[1] & 0xff);
			Signature v = Signature.getInstance("SHA256withRSA");
			v.initVerify(c.pub);
			v.update(d, 2 + sl, d.length - 2 - sl);
			if (!v.verify(Arrays.copyOfRange(d, 2, 2 + sl))) return fail("전자서명 검증에 실패했습니다.");
			d = Arrays.copyOfRange(d, 2 + sl, d.length);
			}
			pfx = str(d, 0, 8) + " " + str(d, 8, 2) + " " + str(d, 10, 84);
		}
		if (tr.equals("TRP6532R")) return history(u, d);
		Account a = accounts.get(pfx.substring(0, 8) + pfx.substring(9, 11));
		if (a == null || !a.user.equals(u.id)) return fail("계좌번호를 확인해 주십시오.");
		if (MelroNexKSI.CoComp64To84(pfx.substring(12).trim(), a.pwHash) != 0) return fail("계좌 비밀번호가 일치하지 않습니다.");
		switch (tr) {
		case "TTC0802U": return place(a, str(d, 94, 12), true, "현금", "10", str(d, 106, 2), bi(d, 108), bl(d, 112), "");
		case "TTC0801U": return place(a, str(d, 94, 12), false, "현금", "10", str(d, 108, 2), bi(d, 110), bl(d, 114), "");
		case "TTC0852U": case "TTC0851U": {
			String cr = str(d, 108, 2);
			return place(a, str(d, 94, 12), "22 24 26 28".contains(cr) ? !tr.equals("TTC0851U") : tr.equals("TTC0852U"), kind(cr), cr, str(d, 118, 2), bi(d, 120), bl(d, 124), "");
		}
		case "TTC1901U": return place(a, str(d, 94, 12), false, "담보", "12", str(d, 108, 2), bi(d, 118), bl(d, 122), "");
		case "TTC0803U": return amend(a, str(d, 99, 10).trim(), str(d, 109, 2), str(d, 111, 2).equals("01"), bi(d, 113), bl(d, 117));
		case "TSC0008U": {
			Reserve r = new Reserve();
			r.no = ++reserveSeq; r.date = today(); r.time = now(); r.stock = str(d, 94, 12).trim(); r.qty = bi(d, 106); r.price = bl(d, 110);
			r.buy = str(d, 118, 2).equals("02"); r.credit = str(d, 122, 2);
			if (!stocks.containsKey(r.stock)) return fail("종목코드를 확인해 주십시오.");
			if (r.qty <= 0) return fail("주문수량을 확인해 주십시오.");
			a.reserves.add(r);
			return result(true, "예약주문이 접수되었습니다. 예약번호 " + r.no, fix(String.valueOf(r.no), 10));
		}
		case "TSC0009U": {
			int no = (int) bi(d, 102);
			for (Reserve r : a.reserves)
				if (r.no == no && !r.cancelled) { r.cancelled = true; return result(true, "예약주문이 취소되었습니다. 예약번호 " + no, new byte[0]); }
			return fail("취소할 예약주문이 없습니다.");
		}
		case "TTC8908R": case "TTC8909R": {
			String stock = str(d, 94, 12).trim(), k = tr.equals("TTC8909R") ? kind(str(d, 116, 2)) : "현금";
			long price = bl(d, 106), cash = orderableCash(a);
			if (price <= 0) price = lastPrice(a, stock);
			return result(true, "", cat(attrL(cash), attrL(price > 0 ? cash / price * price : 0), attrL(price > 0 ? cash / price : 0), attrL(sellable(a, stock, k))));
		}
		case "TTC8001R": return fills(a, str(d, 134, 2));
		case "TTC8431R": return balance(a);
		case "TSC0011R": return reserves(a);
		case "TRP6531R": {
			Map<String, Long> v = new HashMap<>();
			long oc = orderableCash(a);
			v.put("DNCA_TOTA", a.cash); v.put("DRWG_PSBL_AMT", oc); v.put("WDRW_PSBL_TOT_AMT", oc); v.put("ORD_PSBL_CASH_AMT", oc);
			v.put("P_40_PCT_MAX_ORD_PSBL_AMT", oc); v.put("CASH_PCT100_MAX_ORD_PSBL_AMT", oc);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (String f : DEPOSIT.split(",")) {
				String[] nf = f.split(":");
				int w = Integer.parseInt(nf[1]);
				b.write(nf[0].equals("CANO") ? attr(a.no8, 8) : nf[0].equals("ACNT_PRDT_CD") ? attr(a.prod, 2) : w == 8 ? attrL(v.containsKey(nf[0]) ? v.get(nf[0]) : 0) : attr("", w));
			}
			return result(true, "", b.toByteArray());
		}
		}
		return fail("지원하지 않는 거래입니다: " + tr);
	}

	byte[] login(Conn c, byte[] d) {
		String id = str(d, 0, 12).trim(), pw = str(d, 12, 44).trim(), msg;
		User u = users.get(id);
		boolean ok = false;
		if (u == null) msg = "등록되지 않은 ID입니다.";
		else if (u.fails >= 5) msg = "비밀번호 5회 오류로 접속이 제한되었습니다.";
		else if (!u.pwd.equals(pw)) msg = "비밀번호가 일치하지 않습니다. (" + (++u.fails) + "회 오류)";
		else { u.fails = 0; ok = true; c.user = u; c.uniq = UUID.randomUUID().toString(); msg = "정상적으로 로그인되었습니다."; }
		byte[] body = cat(fix(str(d, 0, d.length), 126), new byte[] { (byte) (ok ? '0' : '1'), ' ' }, fix(msg, 128), fix(ok ? u.name : "", 60), fix("", 24),
				"YNNN1".getBytes(CS), fix("0001", 4), "NN".getBytes(CS), fix(ok ? c.uniq : "", 36), fix("", 64));
		return result(ok, msg, body);
	}

	byte[] signKey(Conn c, byte[] d) throws Exception {
		String id = str(d, 0, 12).trim(), msg = "";
		int n = Integer.parseInt(str(d, 13, 4).trim()), sl = (d[18] & 0xff) * 256 + (d[19] & 0xff);
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(d, 20 + sl, n - 2 - sl));
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(cert.getPublicKey());
		v.update((id + c.uniq).getBytes(CS));
		if (!cert.getSubjectX500Principal().getName().equals(c.user.dn)) msg = "등록된 인증서가 아닙니다.";
		else if (!v.verify(Arrays.copyOfRange(d, 20, 20 + sl))) msg = "전자서명 검증에 실패했습니다.";
		else c.pub = cert.getPublicKey();
		byte[] spki = cert.getPublicKey().getEncoded(), pk = Arrays.copyOfRange(spki, Math.max(0, spki.length - 270), spki.length);
		return result(msg.isEmpty(), msg, cat(attr(id, 12), attr(String.format("%04d", sl), 4), attr("", 3072), cat(fix(pk, 270), new byte[] { ' ' }),
				attr(String.format("%04d", pk.length), 4), attr(msg.isEmpty() ? "0" : "1", 1), attr(msg, 128)));
	}

	static String kind(String credit) {
		return "21 25".contains(credit) ? "자기융자" : "23 27".contains(credit) ? "유통융자" : "22 26".contains(credit) ? "유통대주" : "24 28".contains(credit) ? "자기대주" : "현금";
	}
	/** Whether an order of this side adds to the holding of its kind (a 대주 position grows on a sell). */
	static boolean adds(String kind, boolean buy) { return kind.endsWith("대주") ? !buy : buy; }

	Holding holding(Account a, String stock, String kind) {
		for (Holding h : a.holdings) if (h.stock.equals(stock) && h.kind.equals(kind)) return h;
		Holding h = new Holding(); h.stock = stock; h.kind = kind;
		a.holdings.add(h);
		return h;
	}
	long orderableCash(Account a) {
		long c = a.cash;
		for (Order o : a.orders) if (o.buy && o.kind.equals("현금")) c -= o.remain() * o.price;
		return c;
	}
	long sellable(Account a, String stock, String kind) {
		long q = holding(a, stock, kind).qty;
		for (Order o : a.orders) if (o.stock.equals(stock) && o.kind.equals(kind) && !adds(kind, o.buy)) q -= o.remain();
		return q;
	}
	long lastPrice(Account a, String stock) {
		for (int i = a.trades.size(); --i >= 0;) if (a.trades.get(i).stock.equals(stock)) return a.trades.get(i).price;
		for (Holding h : a.holdings) if (h.stock.equals(stock) && h.avg > 0) return Math.round(h.avg);
		return 0;
	}

	/** A market order ("01") fills at once at its price (or the last known price); other orders stay open. */
	byte[] place(Account a, String stock, boolean buy, String kind, String credit, String div, long qty, long price, String org) {
		stock = stock.trim();
		if (!stocks.containsKey(stock)) return fail("종목코드를 확인해 주십시오.");
		if (qty <= 0) return fail("주문수량을 확인해 주십시오.");
		boolean market = div.equals("01");
		long p = price > 0 ? price : market ? lastPrice(a, stock) : 0;
		if (p <= 0) return fail("주문가격을 확인해 주십시오.");
		if (buy && kind.equals("현금") && qty * p > orderableCash(a)) return fail("주문가능금액을 초과했습니다. (주문가능금액 " + orderableCash(a) + "원)");
		if (!adds(kind, buy) && qty > sellable(a, stock, kind)) return fail("주문가능수량을 초과했습니다. (주문가능수량 " + sellable(a, stock, kind) + "주)");
		Order o = new Order();
		o.no = String.format("%010d", ++orderSeq); o.org = org; o.stock = stock; o.kind = kind; o.credit = credit; o.div = div; o.time = now();
		o.buy = buy; o.qty = qty; o.price = p;
		a.orders.add(o);
		if (market) fill(a, o);
		return result(true, (market ? "주문이 체결되었습니다." : "주문이 접수되었습니다.") + " 주문번호 " + o.no, cat(fix("00950", 5), fix(o.no, 10), fix(o.time, 6)));
	}

	void fill(Account a, Order o) {
		long q = o.remain();
		Holding h = holding(a, o.stock, o.kind);
		if (adds(o.kind, o.buy)) { h.avg = (h.avg * h.qty + (double) q * o.price) / (h.qty + q); h.qty += q; }
		else h.qty -= q;
		if (o.buy) { h.buyToday += q; a.cash -= q * o.price; } else { h.sellToday += q; a.cash += q * o.price; }
		o.filled += q; o.fillPrice = o.price;
		Trade t = new Trade();
		t.seq = a.trades.size() + 1; t.date = today(); t.stock = o.stock; t.type = o.buy ? "매수" : "매도"; t.qty = q; t.price = o.price; t.cash = a.cash; t.holding = h.qty;
		a.trades.add(t);
	}

	byte[] amend(Account a, String orgNo, String div, boolean change, long qty, long price) {
		Order org = null;
		for (Order o : a.orders) if (o.no.equals(orgNo)) org = o;
		if (org == null || org.remain() <= 0) return fail("정정/취소 가능한 주문이 없습니다.");
		if (qty <= 0 || qty > org.remain()) return fail("정정/취소 가능수량(" + org.remain() + "주)을 확인해 주십시오.");
		org.cancelled += qty;
		if (change) {
			byte[] r = place(a, org.stock, org.buy, org.kind, org.credit, div.trim().isEmpty() ? org.div : div, qty, price, org.no);
			if (r[0] != '0') org.cancelled -= qty;
			return r;
		}
		Order c = new Order();
		c.no = String.format("%010d", ++orderSeq); c.org = org.no; c.stock = org.stock; c.kind = org.kind; c.credit = org.credit; c.div = "00"; c.time = now();
		c.buy = org.buy; c.qty = qty; c.price = org.price; c.cancel = true;
		a.orders.add(c);
		return result(true, "취소주문이 처리되었습니다. 주문번호 " + c.no, cat(fix("00950", 5), fix(c.no, 10), fix(c.time, 6)));
	}

	byte[] fills(Account a, String ccld) throws IOException {
		List<byte[]> rows = new ArrayList<>();
		for (int i = a.orders.size(); --i >= 0;) {
			Order o = a.orders.get(i);
			if (ccld.equals("01") && o.filled == 0 || ccld.equals("02") && o.remain() == 0) continue;
			Map<String, Object> v = new HashMap<>();
			v.put("주문일자", today()); v.put("주문채번지점번호", "00950"); v.put("주문번호", o.no); v.put("원주문번호", o.org);
			v.put("주문구분", o.div.equals("01") ? "시장가" : "지정가"); v.put("매도매수구분코드", o.buy ? "02" : "01");
			v.put("매매구분", (o.cancel ? "취소" : "") + o.kind + (o.buy ? "매수" : "매도")); v.put("종목코드", o.stock); v.put("종목명", stocks.get(o.stock));
			v.put("주문수량", o.qty); v.put("주문단가", o.price); v.put("주문시각", o.time); v.put("총체결수량", o.filled); v.put("평균가", o.fillPrice);
			v.put("취소여부", o.cancel ? "Y" : "N"); v.put("총체결금액", o.filled * o.fillPrice); v.put("주문구분코드", o.div);
			v.put("취소확인수량", o.cancelled); v.put("잔여수량", o.remain()); v.put("상품유형코드", "300"); v.put("주문조직번호", "00950");
			rows.add(row(Layouts.FILLS, v));
		}
		return list(rows, null);
	}

	byte[] balance(Account a) throws IOException {
		List<byte[]> rows = new ArrayList<>();
		long buySum = 0, evalSum = 0;
		for (Holding h : a.holdings) {
			if (h.qty <= 0 && h.buyToday + h.sellToday == 0) continue;
			long cur = lastPrice(a, h.stock), buyAmt = Math.round(h.avg * h.qty), eval = cur * h.qty;
			buySum += buyAmt; evalSum += eval;
			Map<String, Object> v = new HashMap<>();
			v.put("종목코드", h.stock); v.put("종목명", stocks.get(h.stock)); v.put("매매구분명", h.kind); v.put("금일매수수량", h.buyToday); v.put("금일매도수량", h.sellToday);
			v.put("보유수량", h.qty); v.put("주문가능수량", adds(h.kind, false) ? h.qty : sellable(a, h.stock, h.kind)); v.put("매입평균가격", h.avg); v.put("매입금액", buyAmt);
			v.put("현재가", cur); v.put("평가금액", eval); v.put("평가손익금액", eval - buyAmt);
			double rate = buyAmt == 0 ? 0 : (eval - buyAmt) * 100.0 / buyAmt;
			v.put("평가손익률", rate); v.put("평가수익율", rate);
			if (!h.kind.equals("현금")) v.put("대출일자", today());
			rows.add(row(Layouts.BALANCE, v));
		}
		Map<String, Object> t = new HashMap<>();
		t.put("99|예수금총금액", a.cash); t.put("99|유가평가금액", evalSum); t.put("99|계좌 총평가금액", a.cash + evalSum); t.put("03|계좌 순자산금액", a.cash + evalSum);
		t.put("99|계좌 매입금액 합계", buySum); t.put("01|계좌 평가금액 합계", evalSum); t.put("02|계좌 평가손익 합계", evalSum - buySum); t.put("99|주문가능금액", orderableCash(a));
		return list(rows, row(Layouts.BALANCE_TOP, t));
	}

	byte[] reserves(Account a) throws IOException {
		List<byte[]> rows = new ArrayList<>();
		for (Reserve r : a.reserves) {
			Map<String, Object> v = new HashMap<>();
			v.put("예약주문주문일자", r.date); v.put("예약주문조직번호", "00950"); v.put("예약번호", (long) r.no); v.put("주문구분명", (r.buy ? "매수" : "매도"));
			v.put("종목코드", r.stock); v.put("종목명", stocks.get(r.stock)); v.put("예약수량", r.qty); v.put("주문예약단가", r.price); v.put("잔여수량", r.cancelled ? 0L : r.qty);
			v.put("주문대상잔고구분코드", r.credit); v.put("예약취소여부", r.cancelled ? "Y" : "N"); v.put("예약주문일", r.date); v.put("예약주문접수시각", r.time);
			rows.add(row(Layouts.RESERVATIONS, v));
		}
		return list(rows, null);
	}

	byte[] history(User u, byte[] d) throws IOException {
		String no = str(d, 0, 8) + str(d, 9, 2), sd = str(d, 12, 8).trim(), ed = str(d, 21, 8).trim(), q = str(d, 55, 50);
		Account a = accounts.get(no);
		if (a == null || !a.user.equals(u.id)) return fail("계좌번호를 확인해 주십시오.");
		List<byte[]> rows = new ArrayList<>();
		boolean all = q.startsWith("00"), trades = all || q.contains("05");
		for (Trade t : a.trades) {
			if (!trades || !sd.isEmpty() && t.date.compareTo(sd) < 0 || !ed.isEmpty() && t.date.compareTo(ed) > 0) continue;
			Map<String, Object> v = new HashMap<>();
			v.put("종합계좌번호", a.no8); v.put("계좌상품코드", a.prod); v.put("거래일자", t.date); v.put("거래순번", (long) t.seq); v.put("종목코드", t.stock);
			v.put("종목명", stocks.get(t.stock)); v.put("거래수량", t.qty); v.put("거래단가", t.price); v.put("거래금액", t.qty * t.price);
			v.put("정산금액", t.qty * t.price); v.put("예수금", t.cash); v.put("유가잔고", t.holding); v.put("거래종류", t.type); v.put("주문일자", t.date);
			rows.add(row(Layouts.HISTORY, v));
		}
		return list(rows, null);
	}

	static byte[] list(List<byte[]> rows, byte[] tail) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(String.format("%04d", rows.size()).getBytes(CS));
		for (byte[] r : rows) b.write(r);
		if (tail != null) b.write(tail);
		return result(true, rows.size() + "건 조회되었습니다.", b.toByteArray());
	}

	/** One row in a name:size:kind layout; kinds as XSearchIntent's factories name them. */
	static byte[] row(String layout, Map<String, Object> v) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String col : layout.split(";")) {
			int i = col.lastIndexOf(':'), j = col.lastIndexOf(':', i - 1);
			String name = col.substring(0, j);
			int size = Integer.parseInt(col.substring(j + 1, i)), kind = Integer.parseInt(col.substring(i + 1));
			b.write(Columns.encode(kind, size, v.get(name)));
		}
		return b.toByteArray();
	}

	/** Dates and times in Korean time, as the app's requests carry them. */
	static String kst(String f) { SimpleDateFormat d = new SimpleDateFormat(f); d.setTimeZone(TimeZone.getTimeZone("Asia/Seoul")); return d.format(new Date()); }
	static String today() { return kst("yyyyMMdd"); }
	static String now() { return kst("HHmmss"); }
	static String str(byte[] b, int off, int len) { return off >= b.length ? "" : new String(b, off, Math.min(len, b.length - off), CS); }
	static long num(byte[] b, int off, int len) { String s = str(b, off, len).trim(); return s.isEmpty() ? 0 : Long.parseLong(s); }
	/** Quantities and prices travel as big-endian int32 / int64, as PacketEncoder.writeInt / writeLong put them. */
	static long bi(byte[] b, int off) { return ByteBuffer.wrap(b, off, 4).getInt(); }
	static long bl(byte[] b, int off) { return ByteBuffer.wrap(b, off, 8).getLong(); }
	static void put(byte[] h, int off, String s) { byte[] b = s.getBytes(CS); System.arraycopy(b, 0, h, off, b.length); }
	static byte[] fix(String s, int len) { return fix(s == null ? new byte[0] : s.getBytes(CS), len); }
	static byte[] fix(byte[] b, int len) { byte[] r = new byte[len]; Arrays.fill(r, (byte) ' '); System.arraycopy(b, 0, r, 0, Math.min(len, b.length)); return r; }
	static byte[] attr(String s, int len) { return cat(fix(s, len), new byte[] { ' ' }); }
	static byte[] attrL(long v) { return cat(ByteBuffer.allocate(8).putLong(v).array(), new byte[] { ' ' }); }
	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts) b.write(p, 0, p.length);
		return b.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		if (args[0].equals("hash")) {
			StringBuffer h = new StringBuffer();
			MelroNexKSI.CoMakePlnTo84(args[1], h);
			System.out.println("login digest: " + com.ksign.securedb.api.SDBCryptoSHA.DigestSha256(args[1]) + "\naccount hash: " + h);
			return;
		}
		File f = new File(args.length > 1 ? args[1] : "stubs/standin/trade/users.txt");
		TradeServer s = new TradeServer(Integer.parseInt(args[0]), f);
		System.out.println("trade server on 127.0.0.1:" + s.getPort() + " users " + f);
		s.run();
	}
}

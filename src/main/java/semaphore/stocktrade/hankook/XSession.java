/*
 * Holds one socket to the server that setServer names. connect opens it, sends the agent open
 * data, decodes the session-key reply and runs the KSClient handshake with the last address of its
 * ipList. request sends one TR and reads frames until a decodable reply arrives. login runs a
 * fixed chain of TRs and then fills accounts; orders and searches go through request. connect,
 * request and disconnect are synchronized on the session, so one TR is on the wire at a time, and
 * disconnect nulls socket, in and out, which is what connect, request and isLogedin test.
 */
package semaphore.stocktrade.hankook;

import android.telephony.TelephonyManager;

import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSClient;
import com.lumensoft.ks.KSUtil;
import com.wise.net.PacketDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradePassport;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.hankook.common.DataRow;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.PacketInfo;
import semaphore.stocktrade.hankook.protocol.BanKISAccoutInfo;
import semaphore.stocktrade.hankook.protocol.MCAInfo;
import semaphore.stocktrade.hankook.protocol.MyMQInfo;
import semaphore.stocktrade.hankook.protocol.ResultInfo;
import semaphore.stocktrade.hankook.protocol.TRP6531R;
import semaphore.stocktrade.hankook.protocol.TRResBase;
import semaphore.stocktrade.hankook.protocol.TradeAgent;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

/**
 * The broker's trade session: one socket to the MCA server, SEMA agent frames around MyMQ/MCA
 * packets, login states as XPacket names them, then orders and searches.
 */
public class XSession extends TradeSession {
	public static boolean isMCAConnected = false;
	public static int appVersion;
	public String jktDeviceID;

	static String serverAddr;
	static int serverPort;

	/**
	 * Entries look like name|8|label for DataRow.parseAttr; queryMaxAmount reads only ORD_PSBL_QTY
	 * or MAX_BUY_QTY.
	 */
	private static final String[] MAX_FIELDS = { "ORD_PSBL_CASH|8|주문가능현금", "MAX_BUY_AMT|8|최대매수금액", "MAX_BUY_QTY|8|최대매수수량", "ORD_PSBL_QTY|8|주문가능수량" };

	private TelephonyManager tm;
	private Socket socket;
	private PacketDecoder in;
	private OutputStream out;
	private final TradeAgent agent = new TradeAgent();
	private KSClient ks;
	private XPassport passport;
	/**
	 * volatile because login, logout and order threads write it while isLogedin may be read
	 * elsewhere.
	 */
	private volatile boolean logedin;
	private final ArrayList<TradeAccount> accounts = new ArrayList<TradeAccount>();

	public static void setServer(String addr, int port) {
		serverAddr = addr;
		serverPort = port;
	}

	public void init(TelephonyManager tm) {
		this.tm = tm;
	}

	public void programExit(String where, Exception e) {
		mlog.e(where + " : " + e);
		TradeApp.showAlert(where, "처리 중 오류가 발생하여 접속을 종료합니다.\n" + e.getMessage());
		disconnect();
	}

	// STATE_세션키요청: agent open, session key reply, then the E2E key handshake
	synchronized void connect() throws Exception {
		// An open socket makes this a no-op, so login and order can call it every time.
		if (socket != null)
			return;
		// A missing port extra arrives as 0 and is rejected here.
		if (Util.isEmpty(serverAddr) || serverPort <= 0)
			throw new IOException("거래서버 접속 정보가 없습니다.");
		isMCAConnected = false;
		Socket s = new Socket();
		// A 10 s connect timeout and a 30 s read timeout. A silent server makes a read inside
		// request throw, and request then disconnects.
		s.connect(new InetSocketAddress(serverAddr, serverPort), 10000);
		s.setSoTimeout(30000);
		socket = s;
		in = new PacketDecoder(s.getInputStream());
		out = s.getOutputStream();
		String uid = Util.guardNull(jktDeviceID);
		// The SHA-1 digest of the device ID is 20 bytes; agent.init gets the first 20 characters
		// of its MyHelper.toHex text.
		byte[] h = MessageDigest.getInstance("SHA-1").digest(Util.guardNull(deviceID).getBytes());
		agent.init(uid, MyHelper.toHex(h).substring(0, 20));
		out.write(agent.getOpenData());
		out.flush();
		PacketInfo pi = agent.parse(in);
		if (pi == null || pi.isFail())
			throw new IOException("세션키 요청에 실패했습니다.");
		XPacket p = new XPacket(this, new PacketDecoder(new ByteArrayInputStream(pi.getData())));
		// ipList is split on "|" and the last entry is used, e.g. "a|b" hands "b" to the
		// handshake.
		String[] ip = p.ipList.split("\\|");
		ks = new KSClient();
		isMCAConnected = true;
		MCAInfo r = request(XPacket.TR_Session, ks.handshake(ip[ip.length - 1]));
		if (!r.isSucc())
			throw new IOException(r.msg1);
	}

	/** One TR: 253-byte request header + data in a MyMQ frame in a SEMA dat2 packet; returns the decoded reply. */
	synchronized MCAInfo request(String trId, byte[] body) throws Exception {
		if (out == null)
			throw new IOException("거래서버에 연결되어 있지 않습니다.");
		byte[] h = new byte[XPacket.SEND_HEADER_SIZE];
		// Spaces fill every header byte that no field below writes.
		Arrays.fill(h, (byte) ' ');
		int len = h.length + body.length;
		// Starts with the total length as a big-endian int, then the header size as a short; e.g.
		// a 100-byte body with the 253-byte header gives 353.
		ByteBuffer.wrap(h).putInt(len).putShort((short) h.length);
		h[6] = 'R'; h[7] = (byte) XPacket.CMD_REQ; h[8] = XPacket.getInterfaceID(trId); h[9] = 0; h[10] = (byte) XPacket.CH_NONE;
		// Bytes 11 to 20 hold the short 1, the total length again and an int 0.
		ByteBuffer.wrap(h, 11, 10).putShort((short) 1).putInt(len).putInt(0);
		// put truncates longer values, and shorter ones leave trailing spaces.
		put(h, 33, trId, 12);
		put(h, 158, passport == null ? "" : passport.getUserId(), 8);
		put(h, 181, XApp.macAddress, 12);
		put(h, 193, TradeApp.PublicIP, 12);
		put(h, 205, TradeApp.ClientIP, 12);
		byte[] mca = MyHelper.combine(h, body);
		try {
			// The header and body are combined, prefixed with a MyMQ head sized to them and
			// wrapped by the agent for the device ID.
			out.write(agent.getPacketData(Util.guardNull(jktDeviceID), MyHelper.combine(XPacket.getMyMQHeadData(mca.length), mca)));
			out.flush();
			while (true) {
				in.setPacketSize(Integer.MAX_VALUE); // a new agent packet: no size limit until its header is read
				PacketInfo pi = agent.parse(in);
				if (pi == null || pi.isFail())
					throw new IOException("거래서버 응답 오류");
				XPacket xp = new XPacket(this, new PacketDecoder(new ByteArrayInputStream(pi.getData())));
				MyMQInfo mq = MyMQInfo.parse(xp.data);
				if (mq.func == XPacket.FUNC_Error)
					throw new IOException("거래서버 오류");
				MCAInfo m = MCAInfo.ToMCAInfo(mq.data, ks);
				// Frames for which ToMCAInfo returns null are skipped, and the loop reads the next
				// frame.
				if (m != null)
					return m;
			}
		} catch (IOException e) {
			// Any IOException, timeouts included, closes the socket, so the next connect opens a
			// new one.
			disconnect();
			throw e;
		}
	}

	private static void put(byte[] h, int off, String s, int len) {
		byte[] b = Util.guardNull(s).getBytes();
		// Copies at most len bytes, e.g. a 10-byte user ID keeps its first 8 in the 8-byte field.
		System.arraycopy(b, 0, h, off, Math.min(len, b.length));
	}

	@Override
	public void doLogin(TradePassport p) {
		String err;
		try {
			// Any exception disconnects and becomes the alert text; success is reported only as a
			// null message.
			err = login((XPassport) p);
		} catch (Exception e) {
			mlog.e("doLogin : " + e);
			disconnect();
			err = "거래서버 접속에 실패했습니다.\n" + e.getMessage();
		}
		if (err != null) {
			logedin = false;
			TradeApp.showAlert("로그인", err);
			return;
		}
		passport.saveLoginState();
		TradeApp.goMain();
	}

	/** The login states in order; returns the message that stops the login, or null when logged in. */
	String login(XPassport p) throws Exception {
		// Stored first because request writes this passport's user ID into every header.
		passport = p;
		logedin = false;
		connect();
		// Order is login auth, certificate DN and status, signing-key request, account list, then
		// the guardian check; the first failure returns its message.
		ResultInfo ri = XPacket.parseLogin(request(XPacket.TR_로그인, XPacket.get로그인인증요청(passport.getUserId(), passport.getUserPassword())));
		if (ri.isFail())
			return ri.getMsg().trim();
		ri = XPacket.parse공인인증서DN및상태요청(request(XPacket.TR_공인인증서DN및상태요청, XPacket.get공인인증서DN및상태요청()));
		if (ri.isFail())
			return ri.getMsg().trim();
		KSCertificate cert = passport.getUserCert();
		if (cert == null)
			return "공인인증서를 선택해 주십시오.";
		// The DN is compared only when the server returned a non-empty registered DN.
		if (!Util.isEmpty(XPacket.regiDnName.trim()) && !XPacket.regiDnName.trim().equals(cert.getSubjectDn()))
			return "등록된 공인인증서가 아닙니다.";
		byte[] sig = passport.performCertSign((passport.getUserId() + XPacket.clientUniqID).getBytes(), false);
		if (sig == null)
			return passport.getCertErrorMsg();
		// Two-byte big-endian signature length, then the signature, then the certificate's
		// signCert.der; e.g. a 300-byte signature gets the prefix 1, 44.
		byte[] signed = MyHelper.combine(MyHelper.combine(new byte[] { (byte) (sig.length / 256), (byte) (sig.length % 256) }, sig),
				KSUtil.readFile(cert.getPath() + "/signCert.der"));
		String msg = XPacket.parse전자서명공개키요청(request(XPacket.TR_전자서명공개키요청, XPacket.get전자서명공개키요청(signed)));
		if (!Util.isEmpty(msg.trim()))
			return msg.trim();
		ArrayList<BanKISAccoutInfo> list = XPacket.parseBanKIS계좌조회요청(request(XPacket.TR_BanKIS계좌조회요청, XPacket.getBanKIS계좌조회요청()));
		if (list.isEmpty())
			return "거래 가능한 계좌가 없습니다.";
		if (!XPacket.parse후견인정보내역조회(request(XPacket.TR_후견인정보내역조회, XPacket.get후견인정보내역조회(passport.getUserId()))))
			return "후견인 등록 고객은 거래할 수 없습니다.";
		// The list is replaced only after every check passes, so a failed login keeps the previous
		// accounts.
		accounts.clear();
		for (BanKISAccoutInfo a : list)
			accounts.add(new TradeAccount(a.getAccountNo(), a.getAccNo10()));
		logedin = true;
		return null;
	}

	/** Code 99: a dropped session logs in again in the background, without reopening the main screen. */
	void reconnect() {
		// Runs only after an earlier login has set a passport and only while the socket is closed.
		if (passport == null || socket != null)
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					String err = login(passport);
					if (err != null)
						TradeApp.showAlert("재접속", err);
				} catch (Exception e) {
					disconnect();
				}
			}
		}).start();
	}

	@Override
	public void doLogout(final boolean fire) {
		// Captured before logedin is cleared, since it decides whether a logout TR is sent.
		final boolean wasLogedin = logedin && socket != null;
		logedin = false;
		XPacket.resetClientConnectInfo();
		if (!wasLogedin)
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The user ID is left-justified and padded to 12 characters.
					request(XPacket.TR_로그아웃, String.format("%-12s", passport.getUserId()).getBytes());
				} catch (Exception e) {
					mlog.e("logout : " + e);
				}
				if (fire)
					disconnect();
			}
		}).start();
	}

	@Override
	public synchronized void disconnect() {
		// Flags are cleared first; the close data and the socket close are best effort, and their
		// errors are ignored.
		logedin = false;
		isMCAConnected = false;
		try {
			if (out != null)
				out.write(agent.getClosData());
		} catch (Exception e) {
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		// connect, request and isLogedin treat these nulls as not connected.
		socket = null;
		out = null;
		in = null;
	}

	@Override
	public boolean isLogedin() {
		return logedin && socket != null;
	}

	@Override
	public TradePassport getPassport() {
		return passport;
	}

	@Override
	public List<TradeAccount> getAccounts() {
		// The live list, refilled by each successful login.
		return accounts;
	}

	@Override
	public void sendOrderRequest(final OrderArgs args, final OrderType type) {
		// The progress dialog is posted from the caller's thread; the blocking order runs on a
		// worker thread and ends in an alert.
		TradeApp.showProgress("주문", "주문을 전송 중입니다.", null);
		new Thread(new Runnable() {
			public void run() {
				String title = "주문 " + Util.guardNull(type.getLabel()).trim();
				try {
					MCAInfo r = order(args, (XOrderType) type);
					// Null means the encoder refused the order, and no alert is shown here.
					if (r != null)
						TradeApp.showAlert(title, r.msg1);
				} catch (Exception e) {
					TradeApp.showAlert(title, "주문 전송에 실패했습니다.\n" + e.getMessage());
				}
			}
		}).start();
	}

	/** Encodes and sends one order; null when the encoder refused it (it has shown why). */
	MCAInfo order(OrderArgs args, XOrderType type) throws Exception {
		XEncoder enc = new XEncoder();
		String tr = type.encodeOrderData(enc, args);
		byte[] body = enc.getData();
		// An unsupported TR or an empty body returns before any connection is opened.
		if (XPacket.TR_NotSupported.equals(tr) || body.length == 0)
			return null;
		connect();
		return request(tr, body);
	}

	@Override
	public List<StockData> search(SearchIntent si, TradeAccount acc) throws Exception {
		XSearchIntent x = (XSearchIntent) si;
		String tr = x.getTrCode(), no = acc.getAccountNo(), pw = acc.getPlainPassword();
		byte[] req;
		// Known TRs get their own request builders; every other TR falls to get거래내역조회.
		if (tr.equals(XPacket.TR_체결미체결목록조회))
			req = XPacket.get체결목록조회(no, pw, "", "", XSearchIntent.STR_체결목록.equals(x.getTableName()));
		else if (tr.equals(XPacket.TR_현물잔고))
			req = XPacket.get현물잔고(no, pw, "", "");
		else if (tr.equals(XPacket.TR_예약주문목록조회))
			req = XPacket.get예약주문목록조회(no, pw, "", "");
		else if (tr.equals(XPacket.TR_예수금조회))
			req = XPacket.get예수금조회(no, pw);
		else
			req = XPacket.get거래내역조회(no, "", "", 50, x);
		MCAInfo r = request(tr, req);
		if (!r.isSucc())
			throw new Exception(r.msg1);
		// The deposit TR yields one row decoded from the TRP6531R search data, with stock number
		// "0".
		if (tr.equals(XPacket.TR_예수금조회)) {
			PacketDecoder d = new PacketDecoder(new ByteArrayInputStream(TRP6531R.parse(r.trData).getSearchData().getBytes()));
			return Arrays.asList(new StockData("0", tr, XSearchIntent.STR_예수금조회, x.readColumns(d)));
		}
		PacketDecoder d = new PacketDecoder(new ByteArrayInputStream(r.trData));
		// The first four characters give the row count that parseResult uses.
		int n = Util.tryParseInt0(d.readByteString(4));
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
		return new ArrayList<StockData>(Arrays.asList(x.parseResult(d, n, 0, tr)));
	}

	@Override
	public long queryMaxAmount(OrderArgs args, OrderType type) throws Exception {
		XOrderType t = (XOrderType) type;
		XOrderOption opt = (XOrderOption) args.getOption();
		XEncoder enc = new XEncoder();
		String tr = t.isCredit()
				? enc.encodeMaxCreditAmountCalcRequest(args.stockNo, args.price, (XOrderType.CreditOrder) t, args.account, opt)
				: enc.encodeMaxAmountCalcRequest(args.stockNo, args.price, t, args.account, opt);
		MCAInfo r = request(tr, enc.getData());
		if (!r.isSucc())
			throw new Exception(r.msg1);
		int c = t.getCreditType();
		// repaying a 대주 buys back, every other sell reduces a holding; the rest is limited by cash
		boolean reduces = t.getAction() == XOrderType.T_매수 ? (c == XOrderType.CREDIT_유통대주상환 || c == XOrderType.CREDIT_자기대주상환) : !(c == XOrderType.CREDIT_유통대주신규 || c == XOrderType.CREDIT_자기대주신규);
		return TRResBase.batol(DataRow.parseAttr(MAX_FIELDS, r.trData).getData(reduces ? "ORD_PSBL_QTY" : "MAX_BUY_QTY"));
	}
}

package semaphore.stocktrade.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
	private static String clientIP, macAddress;

	public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
	public static String guardNull(String s) { return s == null ? "" : s; }
	public static String tryTrim(String s) { return s == null ? null : s.trim(); }

	public static int tryParseInt(String s) { return tryParseInt(s, -1); }
	public static int tryParseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
	public static int tryParseInt0(String s) { return tryParseInt(s, 0); }

	/** The part of s in [from, to), clipped to its length; "" for null. */
	public static String trySubstring(String s, int from, int to) {
		if (s == null) return "";
		int len = s.length();
		from = Math.max(0, Math.min(from, len));
		return s.substring(from, Math.max(from, Math.min(to, len)));
	}

	public static String getOnlyNumberString(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** Fails when a built packet does not have its layout's size. */
	public static void sizeEqualAssert(int size, int expected, String what) {
		if (size != expected)
			throw new IllegalStateException(what + ": size " + size + " != " + expected);
	}

	/** Request codes must fit 16 bits, unlike view ids. */
	public static int getSmallRequestCode(int id) { return id & 0xffff; }

	public static String getKSTNowDateYYYYMMDD() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return f.format(new Date());
	}

	/** "2026/01/05", "2026-01-05" or "20260105" -> "20260105"; anything else gives its digits padded or cut to 8. */
	public static String getDateYYYYMMDD(String d) {
		return (getOnlyNumberString(d) + "00000000").substring(0, 8);
	}

	/** "A005930", "005930" or the ISIN "KR7005930003" -> "005930". */
	public static String makeSimpleStockCode(String code) {
		String c = guardNull(code).trim();
		if (c.length() == 12 && c.startsWith("KR")) return c.substring(3, 9);
		if (c.length() == 7 && Character.isLetter(c.charAt(0))) return c.substring(1);
		return c;
	}
	/** Like makeSimpleStockCode, for codes sent left-padded with zeros ("0000A005930"). */
	public static String makeSimpleStockCodeAfterRemoveZero(String code) {
		String c = guardNull(code).trim();
		if (c.length() > 7) c = c.replaceFirst("^0+(?=[A-Z])", "");
		return makeSimpleStockCode(c);
	}
	/** A stock number is six digits (or five digits and a letter for some issues). */
	public static boolean isValidStockNo(String s) {
		return s != null && s.matches("[0-9][0-9A-Z]{5}");
	}

	/** This device's first non-loopback address ("127.0.0.1" when there is none); cached unless refresh. */
	public static String getClientIP(boolean refresh) {
		if (clientIP == null || refresh) {
			clientIP = "127.0.0.1";
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
					for (InetAddress a : Collections.list(ni.getInetAddresses()))
						if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
							clientIP = a.getHostAddress();
							return clientIP;
						}
			} catch (Exception e) {
				mlog.e("getClientIP " + e);
			}
		}
		return clientIP;
	}
	/** The address the servers see; the module talks to them directly, so it is the client address. */
	public static String getPublicIP(boolean refresh) { return getClientIP(refresh); }

	/** Hex of the first hardware address found ("" when none); cached unless refresh. */
	public static String getMACAddress(Context c, boolean refresh) {
		if (macAddress == null || refresh) {
			macAddress = "";
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					byte[] hw = ni.getHardwareAddress();
					if (hw == null || hw.length == 0) continue;
					StringBuilder sb = new StringBuilder();
					for (byte b : hw) sb.append(String.format("%02X", b));
					macAddress = sb.toString();
					break;
				}
			} catch (Exception e) {
				mlog.e("getMACAddress " + e);
			}
		}
		return macAddress;
	}
}

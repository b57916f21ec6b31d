/*
 * Builds the request bodies and parses the responses of a TR-based trading protocol, and holds the
 * shared constants and the two binary header codecs that protocol uses. Outgoing bodies are
 * fixed-width text built with String.format, PacketEncoder or AttrWriter from the session's user
 * ID and from an account record. findAccountInfo looks that record up in banKISAccountList, which
 * parseBanKIS계좌조회요청 must have filled first. Order bodies are wrapped by getOrderTRDataEx with a
 * two-byte signature length and the certificate signature. Response parsers hand MCAInfo.trData to
 * the matching TR*Res class and keep results in static fields (clientUniqID, dupConnMsg,
 * regiDnName, publicKey, trCode) shared by all callers, while the constructor reads incoming
 * frames and BaseHead and SysHeader convert header fields to and from big-endian bytes.
 */
package semaphore.stocktrade.hankook;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.melronex.MelroNexKSI;
import com.ksign.securedb.api.SDBCryptoSHA;
import com.lumensoft.ks.KSException;
import com.wise.net.PacketDecoder;
import com.wise.net.PacketEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.Mylog;
import semaphore.stocktrade.hankook.protocol.AttrWriter;
import semaphore.stocktrade.hankook.protocol.BanKISAccoutInfo;
import semaphore.stocktrade.hankook.protocol.MCAInfo;
import semaphore.stocktrade.hankook.protocol.ResultInfo;
import semaphore.stocktrade.hankook.protocol.TRBanKISAccoutRes;
import semaphore.stocktrade.hankook.protocol.TRCustodianRes;
import semaphore.stocktrade.hankook.protocol.TREletronicSignRes;
import semaphore.stocktrade.hankook.protocol.TRLoginRes;
import semaphore.stocktrade.hankook.protocol.TRPublicDNStatusRes;
import semaphore.stocktrade.hankook.protocol.TRSignErrorUpdateRes;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

// 전문구성 : BaseHead(7) .. SysHeader(26) .. UserHeader(90) .. TRHead(49) .. Data
public class XPacket{
	//////////////////////////////////	offset & size		  ///////////////////
	public final static int BASE_HEADER_SIZE = 7;			//송수신 패킷 헤더 공통
	public final static int RECV_HEADER_SIZE = 346;		//서버 응답 헤더 사이즈
	public final static int SEND_HEADER_SIZE = 253;		//서버 요청 헤더 사이즈

	public final static int BT_WORKHEADER_SIZE = 60;
	/**
	 * BaseHead.setHeader and SysHeader.setHeader compare the buffer length against
	 * BASE_HEADER_SIZE and SYS_HEADER_SIZE, and SysHeader.getHeader allocates exactly
	 * SYS_HEADER_SIZE bytes.
	 */
	public final static int SYS_HEADER_SIZE = 26;
	public final static int USER_HEADER_SIZE = 90;
	public final static int TRBASE_HEADER_SIZE = 49;

	public final static int CORE_HEADER_SIZE	= 82;
	public final static int MSG_HEADER_SIZE = 93;	//공통헤더
	public final static int EAI_HEADER_SIZE = 30;
	public final static int TRDETAIL_HEADER_SIZE = 45;
	public final static int CONFIRM_HEADER_SIZE = 6;

	public final static int PUSHCOMMON_HEADER_SIZE = 1;
	public final static int PUSHAREACOMMON_HEADER_SIZE = 1;
	public final static int PUSHAREANORMAL_HEADER_SIZE = 14;
	public final static int PUSHCHAIN_HEADER_SIZE = 41;
	public final static int REGCLIENT_SIZE = 15;

	public final static int REAL_DATA_SIZE = 253;

	/**
	 * Several values repeat across these groups: CMD_REP and CH_NONE are both 'S', COMPRESS_USE
	 * and CH_MID are both 'C', and COMPRESS_NO and ENCRYPT_NO are both 'N'. A byte is therefore
	 * only meaningful together with the header field it sits in.
	 */
	public final static char CMD_REQ						= 'R';		//요청구분
	public final static char CMD_REP						= 'S';		//요청구분
	public final static char CMD_REAL					= 'P';		//요청구분
	public final static char CMD_SERVER_POLL		= '3';		//요청구분
	public final static char CMD_CLIENT_POLL		= '4';		//요청구분
	public final static char CMD_BCAST					= 'B';		//요청구분
	public final static char CMD_POLLING 				= 'O';		//요청구분
	public final static char CMD_PUSH_ADV			= '0';		//요청구분 푸시등록
	public final static char CMD_PUSH_UNADV		= '1';		//요청구분 푸시해제

	public final static char CMD_REG_CLIENT		    = 'G';		//요청구분
	public final static char CMD_PUBLIC_IPADDRESS 	= 'I';		//요청구분
	public final static char CMD_XECURE_HANDSHAKE 	= 'Y';		//요청구분

	static final String CMD_HANDSHAK = "HANDSHAK";
	static final String CMD_MCACERTF = "MCACERTF";
	static final String CMD_MCASSPOL = "MCASSPOL";
	static final String CMD_MTSLOGIN = "MTSLOGIN";

	public final static char CH_NONE					= 'S';		//발신분할구분
	public final static char CH_START					= 'F';		//발신분할구분
	public final static char CH_MID						= 'C';		//발신분할구분
	public final static char CH_END						= 'E';		//발신분할구분

	public final static char COMPRESS_NO				= 'N';		//압축
	public final static char COMPRESS_USE				= 'C';		//압축
	public final static char COMPRESS_DISABLE		= 'X';		//압축

	public final static char ENCRYPT_NO				= 'N';		//암호
	public final static char ENCRYPT_USE				= 'E';		//암호
	
	/**
	 * Each flag is a distinct single bit, so the flags can be OR-ed into one byte and tested with
	 * a mask. FLAG_ENCRYPT_USE needs the (byte) cast because 0x80 is outside the signed byte range
	 * and becomes -128.
	 */
	public static final byte FLAG_ENCRYPT_USER_USE = 0x01;
	public static final byte FLAG_IP6_USE			= 0x04; // IPv6 사용 여부
	public static final byte FLAG_IP4_USE			= 0x08; // IPv4 사용 여부 
	public static final byte FLAG_PBK_USE			= 0x10; // Public IP 사용 여부
	public static final byte FLAG_COMPRESSNO_USE		= 0x20; // 압축을 사용하지 않음
	public static final byte FLAG_COMPRESS_USE		= 0x40; // Server에서 압축 처리하여 응답한다
	public static final byte FLAG_ENCRYPT_USE		= (byte)0x80; // Server에서 암호화 처리하여 응답한다

	/**
	 * FUNC_TRMessage (52) is the same value that getMyMQHeadData writes as its CMD_TR_MESSAGE byte
	 * (0x34).
	 */
	static final byte FUNC_HeartbeatMessage	= 49;
	static final byte FUNC_TRMessage		= 52;
	static final byte FUNC_Error			= 57;
	static final char FUNC_RealTimeTR		= '5';
	static final char FUNC_RegisteRealTime	= '6';

	/**
	 * 0x80 needs the (byte) cast for the same reason as FLAG_ENCRYPT_USE, and the two markers use
	 * separate bits.
	 */
	static final byte PKTI_BPI = (byte)0x80;
	static final byte PKTI_EPI = 0x40;

	static final String REALTIME_MSG_SHOW		= "1";
	static final String REALTIME_FLAG_BLOCK	= "7";
	static final String REALTIME_FLAG_PASS		= "8";

	public static final int STATE_세션키요청				= 1;
	public static final int STATE_로그인인증요청			= 2;
	public static final int STATE_공인인증서DN및상태요청	= 3;
	public static final int STATE_공인인증서비밀번호검증	= 4;
	public static final int STATE_BanKIS계좌조회요청		= 6;

	/**
	 * The constructor stores TR_Session in trCode when it reads a session-key reply before the MCA
	 * connection is up, and getPacketType gives it its own label.
	 */
	public static final String TR_Session						= "XecureConnec";	//최초 세션키 요청시 TR 값
	public static final String TR_NotSupported		= "NNNN";	//지원하지 않는 TR
	public static final String TR_MCA요청			= "TR_MCA요청";
	public static final String TR_실시간				= "실시간";
	public static final String TR_실시간해지			= "실시간해지";
	public static final String TR_실시간체결			= "H0STCNI0";
	
	/**
	 * getPacketType, getInterfaceID, isOrderTR and isSearchTR all compare against these codes with
	 * equals. Changing a value here changes how each of those methods classifies it.
	 */
	public  static final String TR_로그인					= "HMCM100031H1";
	public  static final String TR_공인인증서DN및상태요청		= "HMCM100013C0";
	public  static final String TR_전자서명공개키요청			= "HMCM100019S0";
	public  static final String TR_전자서명오류횟수갱신			= "HMCM100012S0";
	public  static final String TR_BanKIS계좌조회요청		= "TAC6803R";	//BanKIS 계좌번호 조회
	public  static final String TR_후견인정보내역조회			= "TCI0195R";
	public	static final String TR_로그아웃						= "HMCM100041C0";
	public  static final String TR_신용매도주문                   = "TTC0851U";
	public  static final String TR_신용주문                   = "TTC0852U";
	public	static final String TR_신용주문가능수량조회			= "TTC8909R";
	public  static final String TR_예약주문						= "TSC0008U";
	public  static final String TR_예약취소						= "TSC0009U";
	public	static final String TR_예약주문목록조회				= "TSC0011R";
	public	static final String TR_담보대출상환           	    = "TTC1901U";

	public	static final String TR_이중접속체크					= "H0XXDUA1";
	public	static final String TR_비밀번호변경기간       	    = "TCI0674R";
	public	static final String TR_비밀번호변경기간연장       	= "TCI0194U";

	public	static final String TR_체결미체결목록조회				= "TTC8001R";
	public	static final String TR_거래내역조회				 	= "TRP6532R";
	public	static final String TR_현물매도주문				 	= "TTC0801U";
	public	static final String TR_현물매수주문				 	= "TTC0802U";
	public	static final String TR_현물주문가능수량조회			 	= "TTC8908R";
	public	static final String TR_현물잔고						= "TTC8431R";
	public	static final String TR_예수금조회					= "TRP6531R";	//주문가능금액총액조회
	public	static final String TR_정정취소					= "TTC0803U";

	/////////////////////////////////////////////////////////////
	////////////////////	송수신하는 데이터	///////////////////
	//서버 수신용
	public int 	totalLen;		//recv 용
	/**
	 * Only the post-connection path of the constructor fills data and totalLen; the pre-connection
	 * path leaves both unset.
	 */
	public byte[]	data;		 	//header 를 제외한 수신데이터
	
	//전문 분석시 사용하는 문자열
	public String 		cmd;				//전문 구분
	public short	machineID;	//고객 식별 ID
	public int		packetSize;
	public boolean	bSuccess;
	public String	errCode;
	public String	strMessage;
	boolean		encripted;
	String		sPhoneNo;
	String		sUserID;
	///////////////////	TR 전용 문자열	//////////////////////////////////
	public static String clientUniqID = "";
	public static String dupConnMsg = "";

	/**
	 * Every constructor call overwrites this static field: TR_Session on a pre-connection read,
	 * and the empty string otherwise.
	 */
	public static String trCode;		//TR 종류 구분 (최초 TR 확인용)
	/**
	 * Each parse공인인증서DN및상태요청 call clears this field and refills it. It stays empty for customers
	 * whose DN check is skipped and for rejected certificates.
	 */
	public static String regiDnName;	//등록된 인증서 DN

	/**
	 * Only the pre-connection path of the constructor fills this field, with the raw text that
	 * follows the length and the skipped fields.
	 */
	public String ipList;


	// 세션 미연결 상태에서는 세션키 응답(IP 목록)을, 연결 후에는 길이 정보 다음의 데이터를 읽는다
	public XPacket(XSession session, PacketDecoder pd) throws IOException {
		// The static XSession.isMCAConnected flag decides which of two formats is read from the
		// same decoder stream. Before connection the length is a 4-character text number that also
		// counts the 1 and 4 skipped bytes, so "0025" reads a 20-byte list.
		if(!XSession.isMCAConnected ){
			String strlen = pd.readByteString(4); //전문 길이
			pd.readByteString(1);
			pd.readByteString(4);
			int nlen = Util.tryParseInt(strlen);
			ipList = pd.readByteString(nlen-5);
			trCode = TR_Session; 
			return;
		}
		// After connection the length is a binary int read with the packet size set to 4.
		// setPacketSize(totalLen) is then called before exactly totalLen bytes are read into data.
		trCode = ""; //비어있음을 명시
		pd.setPacketSize(4);
		totalLen = pd.readInt(); 	//총 길이
		pd.setPacketSize(totalLen);
		data = pd.readBytes(totalLen);
	}
	
	public static void resetClientConnectInfo()
	{
		clientUniqID = "";
		dupConnMsg = "";
	}

	/**
	 * Maps a TR code to a display label by exact string match, including two literal codes that
	 * have no constant. Empty input and unlisted codes return the same default label, and only the
	 * unlisted case is logged.
	 */
	static public String getPacketType(String trCode){
		if( Util.isEmpty(trCode) )
		{
			return 	"트레이드앱 샘플사";
		}
		else if(trCode.equals(CMD_HANDSHAK)) 					return "세션키교환(CMD)"; 
		else if(trCode.equals(TR_Session)) 											return "세션키요청";
		else if(trCode.equals(TR_로그인)) 											return "로그인";
		else if(trCode.equals(TR_공인인증서DN및상태요청)) 							return "공인인증정보요청";
		else if(trCode.equals(TR_전자서명오류횟수갱신)) 							return "전자서명오류횟수갱신";
		else if(trCode.equals(TR_전자서명공개키요청)) 								return "전자서명공개키요청";
		else if(trCode.equals(TR_BanKIS계좌조회요청)) 							return "계좌번호조회";
		else if(trCode.equals(TR_후견인정보내역조회)) 								return "후견인정보내역조회";
		else if(trCode.equals(TR_로그아웃))			 								return "로그아웃";
		else if(trCode.equals(TR_현물주문가능수량조회))									return "현물주문가능수량조회";
		else if(trCode.equals(TR_신용주문가능수량조회))								return "신용주문가능수량조회";
		else if(trCode.equals(TR_현물매수주문))										return "현물매수주문";
		else if(trCode.equals(TR_현물매도주문))										return "현물매도주문";
		else if(trCode.equals(TR_신용주문))											return "신용주문";
		else if(trCode.equals(TR_신용매도주문))										return "신용매도주문";
		else if(trCode.equals(TR_담보대출상환))										return "담보대출상환";
		else if(trCode.equals(TR_정정취소))											return "정정(취소)주문";
		else if(trCode.equals(TR_예약주문))											return "예약주문";
		else if(trCode.equals(TR_예약취소))											return "예약취소";
		else if(trCode.equals(TR_체결미체결목록조회))									return "체결/미체결목록조회";
		else if(trCode.equals(TR_현물잔고))											return "현물(신용)잔고조회";
		else if(trCode.equals(TR_예약주문목록조회))									return "예약주문목록조회";
		else if(trCode.equals(TR_예수금조회))											return "예수금조회";
		else if(trCode.equals(TR_거래내역조회))										return "거래내역조회";
		else if(trCode.equals(TR_비밀번호변경기간))									return "T비밀번호변경기간";
		else if(trCode.equals(TR_비밀번호변경기간연장))								return "T비밀번호변경기간연장";
		else if(trCode.equals("PUBIPREQ"))											return "공인IP확인";
		else if(trCode.equals("REALCHAG"))											return "체결통보";
		
		else																		{
			Log.e("trlog","getPacketType : 미정의 TR="+trCode);
			return 	"트레이드앱 샘플사";
		}

	}//getPacketType
	
	// TR 코드별 인터페이스 구분값 ('H', 'C', 'T')
	public static byte getInterfaceID( String trCode ) {
		// 'H' is both the starting value and the fallback, returned for empty input, TR_실시간, the
		// login, certificate and logout codes, and any unlisted code (after an error log). Account
		// and inquiry codes return 'C' and order-side codes return 'T'. For example, TR_현물잔고
		// returns 'T' although isSearchTR counts it as a search, while TR_예수금조회 returns 'C'.
		byte retValue = 'H';
		if( Util.isEmpty(trCode) || trCode.equals(TR_실시간) ){
			Log.e("trlog","getInterfaceID : trCode is empty!");
			return 'H';
		}
		else if( trCode.equals(TR_로그인) || trCode.equals(TR_공인인증서DN및상태요청) || trCode.equals(TR_전자서명오류횟수갱신) || trCode.equals(TR_전자서명공개키요청)
				|| trCode.equals(TR_로그아웃))
		{
			retValue = 'H';
		}
		else if( trCode.equals(TR_BanKIS계좌조회요청)
				|| trCode.equals(TR_후견인정보내역조회)
				|| trCode.equals(TR_예약주문)
				|| trCode.equals(TR_예약취소)
				|| trCode.equals(TR_예약주문목록조회)
				|| trCode.equals(TR_예수금조회)
				|| trCode.equals(TR_거래내역조회)

				|| trCode.equals("TOT6017U")
				|| trCode.equals("TOT7081U")
				|| trCode.equals("TOT1010R")
				|| trCode.equals(TR_비밀번호변경기간)
				|| trCode.equals(TR_비밀번호변경기간연장)
		)//계좌조회-예수금조회 등
		{
			retValue = 'C';
		}

		else if( trCode.equals(TR_현물주문가능수량조회)
				 || trCode.equals(TR_신용주문가능수량조회)
				 || trCode.equals(TR_현물매수주문)
				 || trCode.equals(TR_현물매도주문)
				 || trCode.equals(TR_신용주문)
				 || trCode.equals(TR_신용매도주문)
				 || trCode.equals(TR_담보대출상환)
				 || trCode.equals(TR_정정취소)
				 || trCode.equals(TR_체결미체결목록조회)
				 || trCode.equals(TR_현물잔고)
				 || trCode.equals("TTC8407R")
				 || trCode.equals("TTC8034R")
		)//주문,
		{
			retValue = 'T';
		}
		else
		{
			Log.e("trlog","getInterfaceID not found key. trCode="+trCode);
		}

		return retValue;
	}//getInterfaceID

	/**
	 * Returns true only for the eight order-placing codes. Inquiries such as TR_체결미체결목록조회 return
	 * false even though getInterfaceID also routes them to 'T'.
	 */
	static boolean isOrderTR(String trCode){//주문을 구분[주문처리용]
		if( Util.isEmpty(trCode) ) return false;
		if( trCode.equals(TR_현물매수주문) ||
				trCode.equals(TR_현물매도주문) ||
				trCode.equals(TR_정정취소) ||
				trCode.equals(TR_신용주문) ||
				trCode.equals(TR_신용매도주문) ||
				trCode.equals(TR_담보대출상환) ||
				trCode.equals(TR_예약주문) ||
				trCode.equals(TR_예약취소)
		) return true;
		return false;
	}
	/**
	 * Returns true only for the five list and balance inquiries. Null or empty input returns false
	 * before any equals call.
	 */
	static boolean isSearchTR(String trCode){
		if( Util.isEmpty(trCode) ) return false;
		if(
			trCode.equals(TR_체결미체결목록조회) ||
			trCode.equals(TR_현물잔고) ||
			trCode.equals(TR_예약주문목록조회) ||
			trCode.equals(TR_예수금조회) ||
			trCode.equals(TR_거래내역조회)
		) return true;
		return false;
	}

	/**
	 * parseBanKIS계좌조회요청 replaces this list as a whole with the parsed accounts. Until then it is
	 * empty and every lookup in findAccountInfo returns null.
	 */
	static ArrayList<BanKISAccoutInfo> banKISAccountList = new ArrayList<BanKISAccoutInfo>();

	public static String getAccountProductCode(String accNo)//계좌번호에 대한 계좌상품코드 조회
	{
		// accNo must be present in banKISAccountList. When findAccountInfo returns null, calling
		// getAccountProductNo on it throws NullPointerException.
		return findAccountInfo(accNo).getAccountProductNo();// 계좌상품번호
	}

	public static BanKISAccoutInfo findAccountInfo(String accNo)
	{
		// A linear scan that returns the first account whose 10-digit or 8-digit number equals
		// accNo, so callers may pass either form. If entries are duplicated, the earliest one
		// wins.
		for (BanKISAccoutInfo account : banKISAccountList)
		{
			if(account.getAccNo10().equals(accNo)) return account;//10자리 계좌번호
			else if(account.getAccountNo().equals(accNo)) return account;//8자리 계좌번호
		}
		return null;
	}

	public static String getPubIPForHankook(TelephonyManager tm){
		// A null line number becomes empty. For four or more characters, a "+82" prefix becomes
		// "0", and any other number gets twelve zeros appended before non-digits are stripped.
		String phoneNo = tm.getLine1Number();

		phoneNo = phoneNo == null ? "" :phoneNo;
		phoneNo = phoneNo.trim();

		String digitNo = "";

		if (phoneNo.length() >= 4) {
			// +82 국가번호를 0으로 변환
			digitNo = (phoneNo.startsWith("+82")) ? "0" + phoneNo.substring(3)
					 : phoneNo + "000000000000";
			digitNo = Util.getOnlyNumberString(digitNo);
		}

		// Digits taken from the phone number get a leading 'P'. A number shorter than four
		// characters, or one that has no digits, falls back to Util.getPublicIP(false).
		if(digitNo != null && digitNo.length() > 0)
			digitNo = "P"+digitNo;
		else
			digitNo = Util.getPublicIP(false);

		// Appending twelve spaces and cutting at 12 gives exactly 12 characters. For example,
		// "+82123456789" gives "P0123456789 ", and "5551234" gives "P55512340000".
		digitNo = (digitNo + "            ").substring(0, 12);
		return digitNo;
	}

	//SHA256 암호화
	public static String getEncPasswordOld(String passwd){
		// Empty input and any exception from DigestSha256 both yield the empty string, so callers
		// cannot tell them apart. get로그인인증요청 then pads that empty result into its 44-character
		// field.
		if( Util.isEmpty(passwd) ) return "";
		try {
			passwd = SDBCryptoSHA.DigestSha256(passwd);
		} catch (Exception e) {
			Log.e("trlog", "getEncPassword exception!");
			e.printStackTrace();
			passwd = "";
		}

		return passwd;
	}

	// MelroNex 모듈로 암호화한 Base64 문자열을 반환한다.
	public static String getEncPassword(String passwd){
		// CoEncPlnTo64 writes its output into encbuf instead of returning it. A failure returns
		// "", and every caller in this class places the result in an 84-character field.
		if( Util.isEmpty(passwd) ) return "";

		try {
			StringBuffer encbuf = new StringBuffer();
			MelroNexKSI.CoEncPlnTo64(passwd, encbuf);
			mlog.e( "20190214 암호화모듈변경 getEncPassword");
			passwd = encbuf.toString();
		} catch (Exception e) {
			Log.e("trlog", "getEncPassword exception!");
			e.printStackTrace();
			passwd = "";
		}

		return passwd;
	}

	//MyMQ 전용 - 본문 인코딩
	static byte[] myMQEncode(String content){

		// Adds a growing offset to each character. k starts at 3 and rises by 3, and k - 2 is
		// added, so the offsets are 1, 4, 7 and so on. For example, "AB" (65, 66) becomes 66, 70.
		// Each char is cast to byte first, so only its low 8 bits are kept and sums wrap in byte
		// arithmetic.
		byte[] newMsg = new byte[content.length()];
		int k = 3;
		for( int i=0;i<content.length();i++,k+=3){
			newMsg[i] = (byte)(((byte)content.charAt(i))+((byte)k-2));
		}
		return newMsg;
	}

	//MyMQ전용 - Packet 전문의 속성부분을 만든다.
	static byte[] getMyMQHeadData(int totalLength){

		// Produces a 14-byte prefix: a 4-byte big-endian length in DataOutputStream order, the two
		// marker bytes, and 8 zero bytes. The length is totalLength + 22 - 12, so 100 is written
		// as 110. On an IOException the method logs it and returns null.
		final byte CH_MYMQ			= (byte)0xC0;
		final byte CMD_TR_MESSAGE	= (byte)0x34;

		int pkSize = totalLength + 22 - 12;
		byte[] data = null;

		try {
			Mylog.dd("MyMQ pkSize", pkSize );
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(pkSize);				 dos.writeByte(CH_MYMQ);

			dos.writeByte(CMD_TR_MESSAGE);		 dos.write(new byte[8]);
			data = bos.toByteArray();

		} catch (IOException e){
			Mylog.e(e.toString());
		}
		return data;
	}
	
	//서명데이터를 포함한 거래 Packet 생성
	public static byte[] getOrderTRData(String accountNo, String trId,
			String trData, int dataType) throws IOException {
		// Converts the text with the platform default charset and signs it through
		// getOrderTRDataEx with ksE2E set to false. A KSException goes to session.programExit and
		// null is returned, while an IOException still propagates to the caller.
		try {
			return getOrderTRDataEx(accountNo, trId, trData.getBytes(), false);
		} catch(KSException e){
			byte[] retBuf = null;
			XSession session = (XSession) TradeSession.getInstance();
			session.programExit("거래데이타생성",e);
			return retBuf;
		}
	}

	/**
	 * Does the same as the String overload, but passes the bytes through without any charset
	 * conversion.
	 */
	public static byte[] getOrderTRData(String accountNo, String trId,
			byte[] trData, int dataType) throws IOException {
		try {
			return getOrderTRDataEx(accountNo, trId, trData, false);
		} catch(KSException e){
			byte[] retBuf = null;
			XSession session = (XSession) TradeSession.getInstance();
			session.programExit("거래데이타생성",e);
			return retBuf;
		}
	}

	// 서명길이(2byte) + 서명 + 거래데이터
	public static byte[] getOrderTRDataEx(String accountNo, String trId,
										  byte[] trData, boolean ksE2E) throws IOException, KSException {

		// Signing happens before anything is written, so an exception from performCertSign leaves
		// no partial buffer. A null signature becomes an empty array, which makes the body two
		// zero length bytes followed directly by trData.
		byte[] certSign = ((XPassport) (TradeSession.getInstance().getPassport())).performCertSign(trData, true);//서명생성

		if( certSign == null ){
			Log.e("trlog","[축약서명] sign failed");
			certSign = new byte[0];
		} //서명 실패시에도 길이 속성을 포함해야 함

		PacketEncoder pe = new PacketEncoder();
				
		// The length is big-endian: a 300-byte signature gives 1 (300 / 256) and 44 (300 % 256).
		byte[] signLength = 
		{
			(byte)(certSign.length / 256),	//서명길이 2byte
			(byte)(certSign.length % 256)
		};
		
		pe.write(signLength);
		pe.write(certSign);
		pe.write( trData );

		byte[] buff = pe.getData();
		pe.close();
		return buff;
	}
	
	//로그인인증요청
	public static byte[] get로그인인증요청(String userID, String userPwd)
			throws IOException {
		// The body is the ID padded to 12, the SHA-256 form of the password padded to 44, the six
		// characters t10000, and a block from pe.fill(32, 64). Converting through new String and
		// getBytes uses the platform default charset both ways.
		Mylog.ii("로그인인증요청.. ", userID);

		PacketEncoder pe = new PacketEncoder();
		pe.writeBytes(userID, ' ', 12);
		pe.writeBytes(getEncPasswordOld(userPwd), ' ', 44); // SHA256 암호화
		pe.write('t');
		pe.write('1');
		pe.write('0');
		pe.write('0');
		pe.write('0');
		pe.write('0');
		pe.fill(32, 64);
		
		String body = new String(pe.getData());

		pe.close();

		Mylog.dd("TR_로그인 data", body);
		return body.getBytes();
	}
	
	public static ResultInfo parseLogin(MCAInfo packet) throws IOException {
		Mylog.i("parseLogin..");
		TRLoginRes res;

		Mylog.d("parseLogin msg1=" + packet.get_msg1());
		res = TRLoginRes.parse(packet.trData);
		String RETC = res.get_RETC();
		Mylog.ii("RETC,MSG", RETC + "," + res.get_MSG());
		Mylog.d( res.toDump() );

		// Success needs a non-empty RETC whose first character is '0'. An empty RETC counts as
		// failure instead of throwing from substring.
		boolean success = (RETC.length() > 0 && RETC.substring(0, 1).equals("0"));

		// The connection info is cleared first, and both fields are then set from the response
		// whether or not the login succeeded.
		XPacket.resetClientConnectInfo();
		XPacket.clientUniqID = Util.tryTrim(res.getString("CLIENT_UNIQ_ID"));
		XPacket.dupConnMsg = Util.tryTrim(res.getString("DUP_CONN_MSG"));

		return new ResultInfo(success, res.get_MSG());
	}
	
	/**
	 * The body holds only the user ID, padded by MyHelper.fillSpace to width 13, with no password
	 * or other field.
	 */
	public static byte[] get공인인증서DN및상태요청() throws IOException {
		String userID = TradeSession.getInstance().getPassport().getUserId();
		userID = MyHelper.fillSpace(userID, 13);

		return userID.getBytes();
	}
	
	public static ResultInfo parse공인인증서DN및상태요청(MCAInfo packet) throws IOException {
		Mylog.i("parse공인인증서DN및상태요청..");

		TRPublicDNStatusRes res = TRPublicDNStatusRes.parse(packet.trData);
		
		Mylog.dd("trData size", packet.trData.length);
		Mylog.d(MyHelper.toBin(packet.trData));
		Mylog.d(res.toDump());
		
		// There are three outcomes. A skipped DN check succeeds with an empty regiDnName, a valid
		// DN is stored and succeeds, and anything else fails. Every case returns the getDNMessage
		// text.
		boolean success = true;

		regiDnName = "";
		if (res.isDN인증생략고객()) {
			// skip
		} else if (res.isDN정상()) {
			// 정상인증서
			regiDnName =  Util.guardNull( res.get_DN() );
		} else {
			// 인증서 이상
			success = false;
			Mylog.ee("인증서오류", res.getDNMessage());
		}
		return new ResultInfo(success, res.getDNMessage());
	}
	
	//서버에서 받은 전자서명 공개키를 보관한다.
	static byte[] publicKey = null;

	/**
	 * The header text is the ID left-justified to 12, a space, the random number's length as four
	 * digits, and a space, so 16 bytes give "0016". The count is taken before randomNum is
	 * replaced by MyHelper.getBytes(randomNum, 3072 + 1), so it reflects the original length.
	 */
	public static byte[] get전자서명공개키요청(byte[] randomNum) throws IOException {
		Mylog.i("send전자서명공개키요청..");
		String userID = TradeSession.getInstance().getPassport().getUserId();
		userID = String.format("%-12s %04d ", userID, randomNum.length);
		randomNum = MyHelper.getBytes(randomNum, 3072 + 1);

		return MyHelper.combine(userID.getBytes(), randomNum);
	}
	
	public static String parse전자서명공개키요청(MCAInfo packet) throws IOException {
		Mylog.i("parse전자서명공개키요청..");
		// publicKey is cleared first so that a failed response leaves it null instead of holding
		// an older key. On success the key comes from get_PUB_KEY and an empty message is
		// returned; on failure the server message is returned.
		publicKey = null;

		TREletronicSignRes res = TREletronicSignRes.parse(packet.trData);
		Mylog.dd("trData size", packet.trData.length);
		Mylog.d(MyHelper.toBin(packet.trData));
		Mylog.d(res.toDump());

		String msg = res.get_MSG();
		Mylog.ii("전자서명 MSG", msg);

		if (res.isOK() == false) {
			// 에러
		} else {
			msg = res.getString("PUB_KEY");
			publicKey = res.get_PUB_KEY();
			msg = "";
		}
		return msg;
	}
	
	/**
	 * The format is the ID to 12, 't', the client IP to 15 and a two-digit count, each followed by
	 * a space. A count of 3 becomes "03", and counts of 100 or more widen the field.
	 */
	public static byte[] get전자서명오류횟수갱신(int count) throws IOException {
		Mylog.i("send전자서명오류횟수갱신..");

		String userID = TradeSession.getInstance().getPassport().getUserId();
		String clientIP = Util.getClientIP(false);
		return String.format("%-12s t %-15s %02d ", userID, clientIP, count).getBytes();
	}
	
	/**
	 * Only parses and logs the response. Nothing is stored or returned to the caller.
	 */
	public static void parse전자서명오류횟수갱신(MCAInfo packet) throws IOException {
		Mylog.i("parse전자서명오류횟수갱신..");

		TRSignErrorUpdateRes res = TRSignErrorUpdateRes.parse(packet.trData);
		Mylog.dd("trData size", packet.trData.length);
		Mylog.d(MyHelper.toBin(packet.trData));
		Mylog.d(res.toDump());

	}
	
	/**
	 * PacketEncoder.writeBytes is given widths 2, 8, 9, 13, 8, 2, 100 and 100, which add up to 242
	 * characters, with the key in the fifth field.
	 */
	public static byte[] get후견인정보내역조회(String key)
			throws IOException {
		Mylog.i("send후견인정보내역조회..");
		PacketEncoder pe = new PacketEncoder();
		pe.writeBytes("04", ' ', 2);
		pe.writeBytes("", ' ', 8);
		pe.writeBytes("", ' ', 9);
		pe.writeBytes("", ' ', 13) ;
		pe.writeBytes(key, ' ', 8) ;
		pe.writeBytes("01", ' ', 2) ;
		pe.writeBytes("", ' ', 100)  ; //연속조회 KEY
		pe.writeBytes("", ' ', 100)  ; //연속조회 KEY
			
		String body = new String(pe.getData());
		pe.close();
		
		Mylog.dd("TR_후견인정보내역조회 data", body);
		return body.getBytes();
	}

	/**
	 * Any exception during parsing returns true, so only a response that parses can make the
	 * result false.
	 */
	public static Boolean parse후견인정보내역조회(MCAInfo packet) throws IOException {
		try
		{
			mlog.h("parse후견인정보내역조회..");

			TRCustodianRes res = TRCustodianRes.parse(packet.trData);

			return res.isOK();
		}
		catch( Exception e)
		{
			Mylog.e("parse후견인정보내역조회 오류 : " + e.toString());
			return true;//오류 발생시에도 통과시킨다
		}
	}

	/**
	 * The ID is cut to 8 and then left-justified, so it always takes 8 characters. %200s
	 * right-justifies a single space into 200 spaces, which gives 8+1+4+1+2+1+200+1+200+1 = 419
	 * characters.
	 */
	public static byte[] getBanKIS계좌조회요청() throws IOException {
		Mylog.i("sendBanKIS계좌조회요청..");
		String userID = TradeSession.getInstance().getPassport().getUserId();
		if(userID.length() > 8){
			userID = userID.substring(0, 8);
		}
		return String.format("%-8s 1110 %2s %200s %200s ", userID, " ", " ", " ").getBytes();
	}

	/**
	 * Cutting the ID and then formatting it with %-8s gives exactly 8 characters for any ID.
	 */
	public static byte[] get이중접속체크() throws IOException {
		Mylog.i("get이중접속체크..");
		String userID = TradeSession.getInstance().getPassport().getUserId();
		if(userID.length() > 8){
			userID = userID.substring(0, 8);
		}
		return String.format("%-8s", userID).getBytes();
	}

	/**
	 * Returns 16 characters: the 8-character ID followed by 8 spaces. get비밀번호변경기간연장 builds an
	 * identical body.
	 */
	public static byte[] get비밀번호변경기간() throws IOException {
		Mylog.i("get비밀번호변경기간..");
		String userID = TradeSession.getInstance().getPassport().getUserId();
		if(userID.length() > 8){
			userID = userID.substring(0, 8);
		}
		return String.format("%-8s%-8s", userID, " ").getBytes();
	}

	public static byte[] get비밀번호변경기간연장() throws IOException {
		Mylog.i("get비밀번호변경기간연장..");
		String userID = TradeSession.getInstance().getPassport().getUserId();
		if(userID.length() > 8){
			userID = userID.substring(0, 8);
		}
		return String.format("%-8s%-8s", userID, " ").getBytes();
	}

	/**
	 * Replaces the shared banKISAccountList with the parsed list and returns that same list. Later
	 * findAccountInfo lookups and the account-based builders see only this response.
	 */
	public static ArrayList<BanKISAccoutInfo> parseBanKIS계좌조회요청(MCAInfo packet) throws IOException {
		TRBanKISAccoutRes res = TRBanKISAccoutRes.parse(packet.trData);
		Mylog.dd("trData size", packet.trData.length);
		Mylog.d(MyHelper.toBin(packet.trData));
		Mylog.d(res.toDump());

		banKISAccountList = res.toList();
		return banKISAccountList;
	}

	/**
	 * acct must be present in banKISAccountList. The body is the account number, product number
	 * and encrypted password, each followed by a space, which is 97 characters when the values
	 * fit, since %-Ns pads but never truncates.
	 */
	public static byte[] get예수금조회(String acct, String passwd) throws IOException{
		Mylog.dd("예수금조회..", acct);

		BanKISAccoutInfo acctInfo;// 계좌번호 및 계좌상품번호
		acctInfo = findAccountInfo(acct);

		String query
				= String.format("%-8s %-2s %-84s ", acctInfo.getAccountNo(), acctInfo.getAccountProductNo(), getEncPassword(passwd));
		Mylog.dd("예수금조회 전문", query);
		return query.getBytes();
	}
	/**
	 * Returns true only for keys of two or more characters. Null, empty and one-character keys
	 * such as the " " placeholder mean there is no continuation.
	 */
	static boolean isNextFlag( String flagKey ){
		if( Util.isEmpty(flagKey)) return false;
		return (flagKey.length() > 1) ? true : false;
	}
	public static byte[] get체결목록조회(String acct, String passwd, String key1, String key2, boolean buySell) throws IOException{
		Mylog.dd("체결목록조회..", acct);

		BanKISAccoutInfo acctInfo;// 계좌번호 및 계좌상품번호
		acctInfo = findAccountInfo(acct);

		// A key1 shorter than 2 characters resets both keys to a single space, which isNextFlag
		// also reads as no continuation.
		if( key1.length() < 2 )
		{
			key1 = " ";
			key2 = " ";
		}

		Calendar.getInstance();

		// Today's KST date is written as both the start date and the end date, so the query covers
		// only the current day.
		String ymd = Util.getKSTNowDateYYYYMMDD();

    	Log.d("trlog","XPacket : ymd="+ymd);
		// The AttrWriter field widths add up to 346: 8, 2 and 84, two 8-character dates, then
		// 2+2+12+2+5+10+2+1, and two 100-character continuation keys.
		AttrWriter attr = new AttrWriter();
		attr.write(acctInfo.getAccountNo(), 8);
		attr.write(acctInfo.getAccountProductNo(), 2);
		attr.write(getEncPassword(passwd), 84);

		attr.write(ymd, 8);
		attr.write(ymd, 8);

		attr.write("00", 2);
		attr.write("00", 2);
		attr.write(" ", 12);
		if(buySell)	attr.write("01", 2);
		else	attr.write("02", 2);
		attr.write(" ", 5);
		attr.write(" ", 10);
		attr.write("00", 2);
		attr.write(" ", 1);
		attr.write(key1, 100);	// 연속조회 키
		attr.write(key2, 100);	// 연속조회 키

		Mylog.dd("body", attr.toBody());

		return attr.toBody().getBytes();
	}
	public static byte[] get현물잔고(String acct, String passwd, String key1, String key2) throws IOException{
		Mylog.dd("현물잔고조회..", acct);

		BanKISAccoutInfo acctInfo;// 계좌번호 및 계좌상품번호
		acctInfo = findAccountInfo(acct);

		// Unlike get체결목록조회, only an empty key1 resets the keys here. The body is 304 characters
		// when the values fit, and it ends with the fixed count 50 written as "0050".
		if( key1.length() < 1 )
		{
			key1 = " ";
			key2 = " ";
		}

		String query	
		= String.format("%-8s %-2s %-84s %-100s %-100s %04d ", acctInfo.getAccountNo(), acctInfo.getAccountProductNo(), getEncPassword(passwd), key1, key2, 50);
		return query.getBytes();
	}

	public static byte[] get예약주문목록조회(String acct, String passwd, String key1, String key2) throws IOException{
		Mylog.dd("예약주문목록조회..", acct);

		BanKISAccoutInfo acctInfo;// 계좌번호 및 계좌상품번호
		acctInfo = findAccountInfo(acct);

		if( key1.length() < 1 )
		{
			key1 = " ";
			key2 = " ";
		}

		// There are no separators here: 8+2+84+15+200+200 = 509. sizeEqualAssert checks the String
		// length in characters, not the length of the returned bytes.
		String result 
		= String.format("%-8s%-2s%-84s%-15s%-200s%-200s", acctInfo.getAccountNo(), acctInfo.getAccountProductNo(), getEncPassword(passwd), " ", key1, key2);
		
		Util.sizeEqualAssert(result.length(), 509, "get예약주문목록조회" );
		return result.getBytes();
	}
	public static byte[] get거래내역조회(String acct, String input, String key, int limitCount, XSearchIntent sit) throws IOException{
		// A missing intent or a missing top input option returns an empty body instead of
		// throwing.
		if( sit == null || sit.topInputOption == null )
			return new byte[0];

		BanKISAccoutInfo acctInfo;// 계좌번호 및 계좌상품번호
		acctInfo = findAccountInfo(acct);

		// 조회구분 코드 17개 (각 2자리)
		final String codeFormat = "%-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s %-2s";
		// The type string chooses which of the 17 two-character slots are filled, and an unknown
		// type fills only the first slot with "00". The format is 17 × 2 characters plus 16 spaces
		// = 50, which matches the %-50s slot in inputStr.
		String query = null;
		String transSearchCode = Util.guardNull(sit.topInputOption.getType());
		if( transSearchCode.equals("입출금"))
		{
			query
			= String.format(codeFormat, "01", "02", "", "", "", "", "", "14", "13", "", "", "", "", "", "", "", "");
		}
		else if( transSearchCode.equals("입출고") )
		{
			query
			= String.format(codeFormat, "", "", "03", "04", "", "", "", "", "", "12", "", "", "", "", "", "", "");
		}
		else if( transSearchCode.equals("매매") )
		{
			query
			= String.format(codeFormat, "", "", "", "", "05", "06", "", "", "", "", "10", "09", "08", "07", "", "", "");
		}
		else if( transSearchCode.equals("외화") )
		{
			query
			= String.format(codeFormat, "01", "02", "", "", "", "", "15", "", "", "", "", "", "", "", "", "16", "17");
		}
		else if( transSearchCode.equals("대출상환") ){
			query
			= String.format(codeFormat, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "11", "", "");
		}else{
			query
			= String.format(codeFormat, "00", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		}

		// jongmokCode stays a single space unless the top option enables item choice.
		String jongmokCode = " ";
		if( sit.topInputOption.isUseJongmokChoice() )
			jongmokCode = sit.topInputOption.getJongmokCode();

		// There are 15 fields, each followed by a space, so at full widths the body is 323 + 15 =
		// 338 characters. limitCount uses %02d, so 5 becomes "05" and 100 takes three characters.
		String inputStr = 
				String.format("%-8s %-2s %-8s %-8s %-2s %-12s %-3s %-4s %-50s %-20s %-200s %02d %-1s %-1s %-2s ", acctInfo.getAccountNo(), acctInfo.getAccountProductNo(),
						sit.topInputOption.getStartDate(), sit.topInputOption.getEndDate(), "00", jongmokCode, " ", " ", query, key, input, 
						limitCount, "N", "N", " ");

	    Mylog.dd("거래내역조회 전문", inputStr);
	    return inputStr.getBytes();
	}
	public static byte[] get현물가능수량조회From예수금(String acct, String passwd) throws IOException {
		BanKISAccoutInfo acctInfo;// 계좌번호 및 계좌상품번호
		acctInfo = findAccountInfo(acct);

		// Unlike the other builders, the account and product numbers are written without padding.
		// They are followed by the password padded to 84, a 12-character blank field, a zero long,
		// zero as two digits, and two 'N' bytes.
		PacketEncoder pe = new PacketEncoder();
		pe.reset();
		pe.writeBytes(acctInfo.getAccountNo());
		pe.writeBytes(acctInfo.getAccountProductNo());
		pe.writeBytes(getEncPassword(passwd), ' ', 84);
		pe.writeBytes(" ", ' ', 12);
		pe.writeLong(0L);
		pe.writeDigits(0, 2, true);
		pe.write('N');
		pe.write('N');

		byte[] buff = pe.getData();
		pe.close();
		return buff;
	}

	/**
	 * Returns null for every input.
	 */
	static byte[] getMyMQHeadDataRealTime(int totalLength) {
		return null;
	}

	/**
	 * Returns the same array reference, neither changed nor copied.
	 */
	public static byte[] getRealTimeMyMQData(byte[] data) {
		return data;
	}

	// 송수신 패킷 공통 헤더 (7byte)
	public static class BaseHead {
		/**
		 * On the wire, nTotalLen takes 4 bytes, nHeaderLen 2 and ucTRType 1, in big-endian order,
		 * which is ByteBuffer's default.
		 */
		public int nTotalLen = 0;
		public short nHeaderLen = 0;
		public byte ucTRType = 0;

		/**
		 * Only the whole buffer length is checked, so the caller must leave 7 bytes from offset. A
		 * shorter buffer leaves every field with its previous value.
		 */
		public void setHeader(byte[] buf, int offset) {
			if (buf.length >= BASE_HEADER_SIZE) {
				ByteBuffer lenBuf = ByteBuffer.allocate(4);
				ByteBuffer headerLenBuf = ByteBuffer.allocate(2);
				System.arraycopy(buf, offset, lenBuf.array(), 0, 4);
				int pos = offset + 4;
				System.arraycopy(buf, pos, headerLenBuf.array(), 0, 2);
				nTotalLen = lenBuf.getInt();
				nHeaderLen = headerLenBuf.getShort();
				ucTRType = buf[pos + 2];
			}
		}

		/**
		 * Writes the inverse of setHeader: an nTotalLen of 300 becomes the bytes 00 00 01 2C at
		 * positions 0 to 3.
		 */
		public byte[] getHeader() {
			byte[] header = new byte[BASE_HEADER_SIZE];
			ByteBuffer lenBuf = ByteBuffer.allocate(4);
			ByteBuffer headerLenBuf = ByteBuffer.allocate(2);
			lenBuf.putInt(nTotalLen);
			headerLenBuf.putShort(nHeaderLen);
			System.arraycopy(lenBuf.array(), 0, header, 0, 4);
			System.arraycopy(headerLenBuf.array(), 0, header, 4, 2);
			header[6] = ucTRType;
			return header;
		}
	}

	// 시스템 헤더 (26byte)
	public static class SysHeader {
		/**
		 * The byte layout is 0 call type, 1 interface ID, 2 encrypt flag, 3 part flag, 4-5 frame
		 * count, 6-9 original length, 10-13 compressed length and 14-25 session info, which totals
		 * SYS_HEADER_SIZE.
		 */
		public byte[] szSessionInfo;
		public byte ucCallType;
		public byte ucInterfaceID;
		public byte ucEncryptFlag;
		public byte ucPartFlag;
		public short nFrameCnt;
		public int nOrgPacketLength;
		public int nOrgCompressLength;

		/**
		 * The defaults are spaces for the four single-byte codes and the session field, and zero
		 * for the counts. A fresh header therefore serializes as spaces in bytes 0-3 and 14-25 and
		 * zeros in bytes 4-13.
		 */
		public SysHeader() {
			szSessionInfo = new byte[12];
			ucCallType = ' ';
			ucInterfaceID = ' ';
			ucEncryptFlag = ' ';
			ucPartFlag = ' ';
			nFrameCnt = 0;
			nOrgPacketLength = 0;
			nOrgCompressLength = 0;
			Arrays.fill(szSessionInfo, (byte) ' ');
		}

		/**
		 * Reads the same layout that getHeader writes. Because only the total buffer length is
		 * checked, the caller must leave 26 bytes after offset, and a short buffer keeps the
		 * previous values.
		 */
		public void setHeader(byte[] buf, int offset) {
			if (buf.length >= SYS_HEADER_SIZE) {
				ByteBuffer frameCntBuf = ByteBuffer.allocate(2);
				ByteBuffer orgLenBuf = ByteBuffer.allocate(4);
				ByteBuffer compressLenBuf = ByteBuffer.allocate(4);
				int pos = offset;
				ucCallType = buf[pos++];
				ucInterfaceID = buf[pos++];
				ucEncryptFlag = buf[pos++];
				ucPartFlag = buf[pos++];
				System.arraycopy(buf, pos, frameCntBuf.array(), 0, 2);
				pos += 2;
				System.arraycopy(buf, pos, orgLenBuf.array(), 0, 4);
				pos += 4;
				System.arraycopy(buf, pos, compressLenBuf.array(), 0, 4);
				pos += 4;
				nFrameCnt = frameCntBuf.getShort();
				nOrgPacketLength = orgLenBuf.getInt();
				nOrgCompressLength = compressLenBuf.getInt();
				System.arraycopy(buf, pos, szSessionInfo, 0, szSessionInfo.length);
			}
		}

		public byte[] getHeader() {
			byte[] header = new byte[SYS_HEADER_SIZE];
			header[0] = ucCallType;
			header[1] = ucInterfaceID;
			header[2] = ucEncryptFlag;
			header[3] = ucPartFlag;
			ByteBuffer frameCntBuf = ByteBuffer.allocate(2);
			ByteBuffer orgLenBuf = ByteBuffer.allocate(4);
			ByteBuffer compressLenBuf = ByteBuffer.allocate(4);
			frameCntBuf.putShort(nFrameCnt);
			orgLenBuf.putInt(nOrgPacketLength);
			compressLenBuf.putInt(nOrgCompressLength);
			System.arraycopy(frameCntBuf.array(), 0, header, 4, 2);
			System.arraycopy(orgLenBuf.array(), 0, header, 6, 4);
			System.arraycopy(compressLenBuf.array(), 0, header, 10, 4);
			System.arraycopy(szSessionInfo, 0, header, 14, szSessionInfo.length);
			return header;
		}
	}
}//XPacket
